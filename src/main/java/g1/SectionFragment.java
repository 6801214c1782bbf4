package g1;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.example.shomvob_v3.ApiCall;
import com.example.shomvob_v3.CvMaker;
import com.example.shomvob_v3.CvPreview;
import com.example.shomvob_v3.DatePickerHelper;
import com.example.shomvob_v3.ProfileEdit;
import com.example.shomvob_v3.R;
import com.example.shomvob_v3.Session;
import com.example.shomvob_v3.model.PublicData11;
import com.example.shomvob_v3.new_user_info;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One CV section as a tab of CvMaker or ProfileEdit (see h1.CvPagerAdapter). The section's rows
 * are loaded from the user's table(s) and shown as fields; Next saves them with the editors'
 * requests (PATCH user_profile, or delete the user's rows and post the list) and moves on.
 * The host hands every section the selected tab; a section acts only when it is its own.
 * In CvMaker the fields are editable at once and a section with stored rows reports its stage as
 * done (so Next updates it); in ProfileEdit they are read-only until showTab.
 */
public abstract class SectionFragment extends Fragment {
    private final int stage;
    private boolean isCvMaker = true, isFromCvPreview = false, editable, loaded = false, hasData = false;
    private LinearLayout rowsView, buttonsView;
    private final ArrayList<Row> rows = new ArrayList<>();
    private final ArrayList<View> buttons = new ArrayList<>();
    protected new_user_info info;
    protected Session session;
    protected ApiCall apiCall;

    SectionFragment(int stage) {
        this.stage = stage;
    }

    /** Loads the section's rows (addRow for each), then calls loaded. */
    abstract void load();

    /** Saves the rows (replace: the user's stored rows are replaced), then calls saved. */
    abstract void save(boolean replace);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cv_section, container, false);
        rowsView = view.findViewById(R.id.section_rows);
        buttonsView = view.findViewById(R.id.section_buttons);
        if (getArguments() != null) {
            isCvMaker = getArguments().getBoolean("is_cv_maker", true);
            isFromCvPreview = getArguments().getBoolean("is_from_cv_preview", false);
        }
        editable = isCvMaker;
        info = isCvMaker ? ((CvMaker) getActivity()).getCvInfo() : ((ProfileEdit) getActivity()).getProfileInfo();
        session = new Session(getContext());
        apiCall = new ApiCall(getContext());
        rows.clear();
        buttons.clear();
        load();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // only the shown tab is resumed: the host's Next follows this section now
        if (loaded) reportStage();
    }

    public void saveStage(int position) {
        if (position == stage) save(false);
    }

    public void updateStage(int position) {
        if (position == stage) save(true);
    }

    public void showTab(int position) {
        if (position != stage) return;
        setEditable(true);
        ((ProfileEdit) getActivity()).setEditMode(true);
    }

    public void saveTab(int position) {
        if (position == stage) save(true);
    }

    void loaded(boolean hasRows) {
        loaded = true;
        hasData = hasRows;
        setEditable(editable);
        if (isResumed()) reportStage();
    }

    private void reportStage() {
        if (isCvMaker) ((CvMaker) getActivity()).setStageDone(hasData, stage);
    }

    /** After a successful save: CvMaker goes to the next tab (or back to the CV preview). */
    void saved() {
        hasData = true;
        if (getActivity() == null) return;
        if (!isCvMaker) {
            setEditable(false);
            ((ProfileEdit) getActivity()).setEditMode(false);
            info.toast(getContext(), "সেইভ হয়েছে");
            return;
        }
        CvMaker host = (CvMaker) getActivity();
        host.setStageDone(true, stage);
        if (isFromCvPreview) {
            startActivity(new Intent(host, CvPreview.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("info", info)
                    .putExtra("is_from_cv_maker", true).putExtra("is_from_job_apply", host.isFromJobApply()));
        } else if (stage < 4) {
            host.goToNextTab();
        } else {
            info.toast(getContext(), "সেইভ হয়েছে");
        }
    }

    private void setEditable(boolean editable) {
        this.editable = editable;
        for (Row row : rows) {
            for (View field : row.fields.values()) field.setEnabled(editable);
            if (row.remove != null) row.remove.setEnabled(editable);
        }
        for (View button : buttons) button.setEnabled(editable);
    }

    /** A GET of rest/v1/<path> with the user's headers. */
    void get(String path, ApiCall.GetListener listener) {
        apiCall.getRequest(listener, info.getTempHeaders(getContext()), session.getSERVER_ENDPOINT() + path);
    }

    /** The rows of a table, answered in one array; a failed read shows a toast. */
    abstract class Loader implements ApiCall.GetListener {
        @Override
        public void onError(VolleyError error) {
            info.toast(getContext(), "নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
        }
    }

    /** The options of a list (id and name), from a table's rows; only rows whose type is given when type is set. */
    ArrayList<PublicData11> options(JSONArray response, String nameColumn, String type) {
        ArrayList<PublicData11> list = new ArrayList<>();
        for (int i = 0; i < response.length(); i++) {
            JSONObject o = response.optJSONObject(i);
            if (o != null && (type == null || type.equals(o.optString("type"))))
                list.add(new PublicData11(o.optInt("id"), o.optString(nameColumn), o.optString("type"), i));
        }
        return list;
    }

    /** The path of the user's rows of a table: <table>?select=*&user_id=eq.<id>. */
    String userRows(String table) {
        return table + "?select=*&user_id=eq." + session.getUSER_ID();
    }

    /** A new row of the table; removable rows get a remove link. */
    Row addRow(String table, boolean removable) {
        final Row row = new Row(table);
        row.view = new LinearLayout(getContext());
        row.view.setOrientation(LinearLayout.VERTICAL);
        row.view.setPadding(0, 8, 0, 16);
        if (removable) {
            row.remove = new TextView(getContext());
            row.remove.setText("মুছে ফেলুন");
            row.remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rows.remove(row);
                    rowsView.removeView(row.view);
                }
            });
            row.view.addView(row.remove);
        }
        rows.add(row);
        rowsView.addView(row.view);
        return row;
    }

    void addButton(String label, View.OnClickListener listener) {
        TextView button = new TextView(getContext());
        button.setText(label);
        button.setPadding(0, 16, 0, 16);
        button.setOnClickListener(listener);
        buttons.add(button);
        buttonsView.addView(button);
    }

    /** A text field; columns ending in "date" or "date_of_birth" hold dd/MM/yyyy and open a date picker. */
    void text(Row row, String column, String hint, JSONObject data) {
        final EditText field = new EditText(getContext());
        field.setHint(hint);
        String value = data == null || data.isNull(column) ? "" : data.optString(column);
        if (isDate(column)) {
            value = convert(value, "yyyy-MM-dd", "dd/MM/yyyy");
            field.setFocusable(false);
            field.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DatePickerHelper picker = new DatePickerHelper(getContext(), field);
                    picker.createDialog();
                    picker.show();
                }
            });
        }
        field.setText(value);
        field.setEnabled(editable);
        row.add(column, field);
    }

    /** A choice among options, saved as the option's id (and its name in nameColumn, when given). */
    void choice(Row row, String column, ArrayList<PublicData11> options, JSONObject data, String nameColumn) {
        Spinner spinner = new Spinner(getContext());
        ArrayList<String> names = new ArrayList<>();
        int selected = 0, id = data == null ? 0 : data.optInt(column);
        for (int i = 0; i < options.size(); i++) {
            names.add(options.get(i).getNameEN());
            if (options.get(i).getId() == id) selected = i;
        }
        spinner.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, names));
        spinner.setSelection(selected);
        spinner.setEnabled(editable);
        row.options.put(column, options);
        if (nameColumn != null) row.nameColumns.put(column, nameColumn);
        row.add(column, spinner);
    }

    void check(Row row, String column, String label, JSONObject data) {
        CheckBox box = new CheckBox(getContext());
        box.setText(label);
        box.setChecked(data != null && data.optBoolean(column));
        box.setEnabled(editable);
        row.add(column, box);
    }

    /** A value saved back as it was loaded (JSON null stays null). */
    void keep(Row row, String column, JSONObject data) {
        row.kept.put(column, data == null || data.isNull(column) ? null : data.opt(column));
    }

    /** The field values of the first row (the personal section's one row), without user_id. */
    HashMap<String, Object> firstRowValues() {
        HashMap<String, Object> values = rows.isEmpty() ? new HashMap<String, Object>() : rows.get(0).values();
        values.remove("user_id");
        return values;
    }

    /**
     * Replaces (or, with replace false, adds to) the user's rows of a table with the shown rows:
     * the delete first, then one POST of all rows; then done runs.
     */
    void postRows(final String table, boolean replace, final Runnable done) {
        final JSONArray array = new JSONArray();
        for (Row row : rows) if (row.table.equals(table)) array.put(new JSONObject(row.values()));
        final Runnable post = new Runnable() {
            @Override
            public void run() {
                if (array.length() == 0) {
                    done.run();
                    return;
                }
                apiCall.postRequest2(new ApiCall.PostListener2() {
                    @Override
                    public void onResponse(JSONArray response) {
                        done.run();
                    }

                    @Override
                    public void onError(VolleyError error) {
                        info.toast(getContext(), "Something went wrong. Please try again later.");
                    }
                }, info.getTempHeaders(getContext()), array, session.getSERVER_ENDPOINT() + table);
            }
        };
        if (!replace) {
            post.run();
            return;
        }
        apiCall.deleteRequest(new ApiCall.DeleteListener() {
            @Override
            public void onResponse() {
                post.run();
            }

            @Override
            public void onError(VolleyError error) {
                info.toast(getContext(), "Something went wrong. Please try again later.");
            }
        }, info.getTempHeaders(getContext()), session.getSERVER_ENDPOINT() + table + "?user_id=eq." + session.getUSER_ID());
    }

    private static boolean isDate(String column) {
        return column.endsWith("_date") || column.equals("date_of_birth");
    }

    /** A date from one form to the other; "" when it does not parse. */
    private static String convert(String date, String from, String to) {
        try {
            return new SimpleDateFormat(to, Locale.US).format(new SimpleDateFormat(from, Locale.US).parse(date));
        } catch (ParseException e) {
            return "";
        }
    }

    /** One row of a table: its fields by column, the options of its choices and the values kept as loaded. */
    class Row {
        final String table;
        LinearLayout view;
        TextView remove;
        final LinkedHashMap<String, View> fields = new LinkedHashMap<>();
        final HashMap<String, ArrayList<PublicData11>> options = new HashMap<>();
        final HashMap<String, String> nameColumns = new HashMap<>();
        final HashMap<String, Object> kept = new HashMap<>();

        Row(String table) {
            this.table = table;
        }

        void add(String column, View field) {
            fields.put(column, field);
            view.addView(field);
        }

        /** The row as sent: user_id, the kept values and each field's value (empty text as null, dates as yyyy-MM-dd). */
        HashMap<String, Object> values() {
            HashMap<String, Object> values = new HashMap<>(kept);
            values.put("user_id", session.getUSER_ID());
            for (Map.Entry<String, View> entry : fields.entrySet()) {
                String column = entry.getKey();
                View field = entry.getValue();
                if (field instanceof CheckBox) {
                    values.put(column, ((CheckBox) field).isChecked());
                } else if (field instanceof Spinner) {
                    int position = ((Spinner) field).getSelectedItemPosition();
                    ArrayList<PublicData11> list = options.get(column);
                    PublicData11 option = position >= 0 && position < list.size() ? list.get(position) : null;
                    values.put(column, option == null ? null : option.getId());
                    if (nameColumns.containsKey(column)) values.put(nameColumns.get(column), option == null ? null : option.getNameEN());
                } else {
                    String text = ((EditText) field).getText().toString().trim();
                    if (isDate(column)) text = convert(text, "dd/MM/yyyy", "yyyy-MM-dd");
                    values.put(column, text.isEmpty() ? null : text);
                }
            }
            return values;
        }
    }

    /** Each element of a loaded array as an object ({} when it is not one). */
    static JSONObject at(JSONArray array, int i) {
        try {
            return array.getJSONObject(i);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
