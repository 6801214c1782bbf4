package com.example.shomvob_v3;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A date picker for a text field holding a dd/MM/yyyy date: it opens on the field's date (today
 * when the field is empty or unreadable) and writes the picked date back in the same form.
 */
public class DatePickerHelper {
    private Context context;
    private EditText field;
    private DatePickerDialog dialog;

    public DatePickerHelper(Context context, EditText field) {
        this.context = context;
        this.field = field;
    }

    public void createDialog() {
        final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        Calendar date = Calendar.getInstance();
        try {
            date.setTime(format.parse(field.getText().toString().trim()));
        } catch (ParseException e) {
            // keep today
        }
        dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                picked.set(year, month, dayOfMonth);
                field.setText(format.format(picked.getTime()));
            }
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    }

    public void show() {
        dialog.show();
    }
}
