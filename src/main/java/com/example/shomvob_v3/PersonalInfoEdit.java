/*
 * Loads the signed-in user's profile row from the server, shows it in editable fields and sends
 * the edited values back through an update request. onCreate binds the views and listeners and
 * then calls getData, which fills both the fields and the shared newUserInfo object passed in
 * through the intent. Text watchers and click listeners reveal the save button. Saving runs
 * check(): if it passes, the fields go into a map for updateData, and if it fails, each field gets
 * its own error note. After a successful update, the age and gender topic subscriptions are
 * swapped using age, loadedAge and prevGender, and the screen restarts itself. genderSelectedId
 * carries the chosen gender between openings of the bottom sheet.
 */
package com.example.shomvob_v3;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.example.shomvob_v3.model.PublicData11;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile editing screen; it expects an "info" extra holding the cached user object, which every
 * watcher and callback below reads.
 */
public class PersonalInfoEdit extends AppCompatActivity {

    private loadingDialog loader;
    private EventManager manager;
    /**
     * Cached profile from the "info" extra, updated as data loads and saves and handed on to the
     * next screen; the watchers call its getters directly, so it must not be null.
     */
    private new_user_info newUserInfo;

    private FirebaseAnalytics mFirebaseAnalytics;

    private Session session;
    private ApiCall apiCall;


    private Button back, save;
    private TextInputEditText name, dob, gender, nid, email, address;
    private LinearLayout dob2, gender2;
    private TextInputLayout name1, gender1, dob1, address1, nid1, email1;
    private TextView name_note, gender_note, dob_note, address_note, nid_note, email_note;

    /**
     * Last computed age in whole years, written by getData and by check(); the save error branch
     * and updateData's age topic read it.
     */
    private int age = 0;

    private MaterialDatePicker materialDatePicker;

    private BottomSheetDialog gender_popUp;

    private ChipGroup gender_popUp_options;


    private ArrayList<PublicData11> genderOptions;
    /**
     * Id of the gender option picked in the sheet, 1 to 3, or 0 when nothing has been picked yet;
     * setGenderOptionsValue pre-checks the matching chip.
     */
    private int genderSelectedId = 0;
    private boolean genderSelectionStatus = false;

    /**
     * English topic form ("male", "female" or "other") of the gender as loaded from the server,
     * unsubscribed in updateData after a save.
     */
    private String prevGender = "";
    /**
     * loadedAge is the age derived from the server's date of birth, kept apart from age so the old
     * age topic can be dropped after saving.
     */
    private int prevAge = 0, loadedAge = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_personal_info_edit);

        Intent info = getIntent();

        newUserInfo = info.getParcelableExtra("info");


        apiCall = new ApiCall(this);
        session = new Session(this);

        loader = new loadingDialog(this);
        // Started before getData so the dialog covers the profile fetch; getData's response and
        // error callbacks end it.
        loader.startLoadingDialog();

        manager = new EventManager(this);


        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


        back = findViewById(R.id.back);


        name = findViewById(R.id.name);
        dob = findViewById(R.id.dob);
        gender = findViewById(R.id.gender);
        nid = findViewById(R.id.nid);
        email = findViewById(R.id.email);
        address = findViewById(R.id.address);


        apiCall = new ApiCall(this);
        session = new Session(this);


        dob2 = findViewById(R.id.dob2);
        gender2 = findViewById(R.id.gender2);

        name1 = findViewById(R.id.name1);
        gender1 = findViewById(R.id.gender1);
        dob1 = findViewById(R.id.dob1);
        address1 = findViewById(R.id.address1);
        nid1 = findViewById(R.id.nid1);
        email1 = findViewById(R.id.email1);


        name_note = findViewById(R.id.name_note);
        gender_note = findViewById(R.id.gender_note);
        dob_note = findViewById(R.id.dob_note);
        address_note = findViewById(R.id.address_note);
        nid_note = findViewById(R.id.nid_note);
        email_note = findViewById(R.id.email_note);


        save = findViewById(R.id.save);


        // Called only after every view is bound, because the response callback writes straight
        // into these fields.
        getData();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });


        // Each watcher reveals save once the text differs from the cached value and never hides it
        // again. When getData sets the text, the cached value has just been set to the same
        // string, so loading alone leaves save hidden.
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (!newUserInfo.getName().equals(s.toString())) {
                    save.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        nid.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (!newUserInfo.getNid().equals(s.toString())) {
                    save.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (!newUserInfo.getEmail().equals(s.toString())) {
                    save.setVisibility(View.VISIBLE);
                }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (!newUserInfo.getCurrentAddress().equals(s.toString())) {
                    save.setVisibility(View.VISIBLE);
                }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // A tap on the address field reveals save even if nothing is typed.
        address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                save.setVisibility(View.VISIBLE);


            }
        });


        // Save is revealed as soon as the picker opens, whether or not a date is then chosen.
        dob2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                selectDate();

                save.setVisibility(View.VISIBLE);

            }
        });


        gender2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectGender(v);

                save.setVisibility(View.VISIBLE);


            }
        });


        // The loader is ended either by updateData's callbacks when check passes or at the end of
        // the error branch when it fails.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loader.startLoadingDialog();

                // check() also recomputes the age field from the date text, which both branches
                // below and updateData rely on.
                if (check()) {

                    HashMap<String, Object> map = new HashMap<>();
                    // These locals shadow the TextInputLayout fields of the same names inside this
                    // block.
                    String name1 = name.getText().toString().trim();
                    String email1 = email.getText().toString().trim();
                    String nid1 = nid.getText().toString().trim();
                    String gender1 = gender.getText().toString().trim();
                    String address1 = address.getText().toString().trim();
                    String dob1 = dob.getText().toString().trim();

                    // Converts the shown dd/MM/yyyy date back to the server's yyyy-MM-dd, so
                    // "05/11/1998" becomes "1998-11-05". Because check() has just parsed the same
                    // text in calAge and an unparseable date gives age 0 there, reaching this line
                    // normally means the parse succeeds; if it ever throws, date_of_birth is put
                    // as null.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");
                    String formattedDate1 = null;
                    try {
                        Date date1 = sdf1.parse(dob1);
                        formattedDate1 = sdf.format(date1);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    map.put("full_name", name1);
                    map.put("email", email1);
                    map.put("date_of_birth", formattedDate1);
                    map.put("nid_number", nid1);
                    map.put("gender", gender1);
                    map.put("current_address", address1);

                    // Must run before setGender below, while the cached value is still the old
                    // gender; the topics used here are the displayed gender labels themselves.
                    if (!newUserInfo.getGender().equals(gender1)) {
                        newUserInfo.unsubscribeToTopic(newUserInfo.getGender());

                        newUserInfo.subscribeToTopic(gender1);
                    }

                    // The cached object takes the new values before the server answers, so an
                    // update error leaves it holding the edits.
                    newUserInfo.setName(name1);
                    newUserInfo.setEmail(email1);
                    newUserInfo.setDate_of_birth(dob1);
                    newUserInfo.setGender(gender1);
                    newUserInfo.setNid(nid1);
                    updateData(map);
                } else {


                    // Every field is re-checked separately so all problems show at once, each with
                    // a note and an error-colored box, or the note cleared and the normal stroke
                    // restored.
                    String dobText = dob.getText().toString().trim();

                    if (dobText.isEmpty()) {
                        dob_note.setText("*Date of Birth must not be empty.");

                        // Context.getColor(int) exists from API 23; older devices go through
                        // ContextCompat to get the same color.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            dob1.setBoxStrokeColor(getColor(R.color.error));
                        } else {

                            dob1.setBoxStrokeColor(ContextCompat.getColor(PersonalInfoEdit.this, R.color.error));
                        }

                    } else {

                        // Uses the age check() just computed; the 15-year limit matches the one in
                        // check().
                        if (age < 15) {
                            dob_note.setText("*নূন্যতম বয়স হয়নি");

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                dob1.setBoxStrokeColor(getColor(R.color.error));
                            } else {

                                dob1.setBoxStrokeColor(ContextCompat.getColor(PersonalInfoEdit.this, R.color.error));
                            }
                        } else {
                            dob_note.setText("");

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                dob1.setBoxStrokeColor(getColor(R.color.stroke_color));
                            } else {

                                dob1.setBoxStrokeColor(ContextCompat.getColor(PersonalInfoEdit.this, R.color.stroke_color));
                            }

                        }

                    }


                    String nameText = name.getText().toString().trim();

                    if (nameText.isEmpty()) {

                        name_note.setText("*নামের ঘরটি পূরণ করুন");

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            name1.setBoxStrokeColor(getColor(R.color.error));
                        } else {

                            name1.setBoxStrokeColor(ContextCompat.getColor(PersonalInfoEdit.this, R.color.error));
                        }

                    } else {
                        name_note.setText("");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            name1.setBoxStrokeColor(getColor(R.color.stroke_color));
                        } else {

                            name1.setBoxStrokeColor(ContextCompat.getColor(PersonalInfoEdit.this, R.color.stroke_color));
                        }

                    }


                    // Only length is tested, not content, so any 13-character value passes.
                    String nidText = nid.getText().toString().trim();

                    String emailText = email.getText().toString().trim();

                    // an empty NID is optional and accepted by check()
                    if (nidText.isEmpty() || nidText.length() == 10 || nidText.length() == 13 || nidText.length() == 17) {

                        nid_note.setText("");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            nid1.setBoxStrokeColor(getColor(R.color.stroke_color));
                        } else {

                            nid1.setBoxStrokeColor(ContextCompat.getColor(PersonalInfoEdit.this, R.color.stroke_color));
                        }
                    } else {

                        Log.i("Edit Profile", "Warning Info: NID Warning.");

                        nid_note.setText("*নম্বর ১০, ১৩ অথবা ১৭ ডিজিট এর হতে হবে");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            nid1.setBoxStrokeColor(getColor(R.color.error));
                        } else {

                            nid1.setBoxStrokeColor(ContextCompat.getColor(PersonalInfoEdit.this, R.color.error));
                        }


                    }
                    // An empty email is allowed; otherwise Android's Patterns.EMAIL_ADDRESS
                    // decides.
                    if (emailText.length() == 0 || Patterns.EMAIL_ADDRESS.matcher(emailText).matches()) {

                        email_note.setText("");

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            email1.setBoxStrokeColor(getColor(R.color.stroke_color));
                        } else {

                            email1.setBoxStrokeColor(ContextCompat.getColor(PersonalInfoEdit.this, R.color.stroke_color));
                        }


                    } else {
                        email_note.setText("*সঠিক ই-মেইল টি লিখুন");

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            email1.setBoxStrokeColor(getColor(R.color.error));
                        } else {

                            email1.setBoxStrokeColor(ContextCompat.getColor(PersonalInfoEdit.this, R.color.error));
                        }

                    }


                    // On the failing path this is the only place the loader is closed.
                    loader.endLoadingDialog();
                }


            }
        });


    }

    /**
     * Fetches all columns of the user_profile rows whose user_id equals the session's user id,
     * using headers from newUserInfo, and fills each field in its own try so a missing key skips
     * just that field.
     */
    public void getData() {


        apiCall.getRequest(new ApiCall.GetListener() {
            @Override
            public void onError(VolleyError error) {
                loader.endLoadingDialog();
                // On a network error the fields keep whatever they held before and the cached
                // object is not touched.
                newUserInfo.toast(PersonalInfoEdit.this, "নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
            }

            @Override
            public void onResponse(JSONArray array) {

                // Only the first row of the user_id query is read. With an empty array
                // getJSONObject(0) throws and tempObj stays empty. Name, gender and NID are then
                // blanked (as is a JSON null), and the other fields keep what they had.
                JSONObject tempObj = new JSONObject();

                try {
                    tempObj = array.getJSONObject(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    newUserInfo.setName(tempObj.isNull("full_name") ? "" : tempObj.getString("full_name"));
                    name.setText(newUserInfo.getName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    newUserInfo.setGender(tempObj.isNull("gender") ? "" : tempObj.getString("gender"));
                    // Recorded here so updateData can unsubscribe from the gender topic that
                    // belonged to the loaded profile.
                    prevGender = getGenderTopic(newUserInfo.getGender());
                    gender.setText(newUserInfo.getGender());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {

                    // getString returns the text "null" for a JSON null, hence the extra check;
                    // when the value is blank or null, both the field and the cached email are
                    // left as they were.
                    if (tempObj.getString("email") != null && !tempObj.getString("email").isEmpty() && !tempObj.getString("email").equals("null")) {

                        newUserInfo.setEmail(tempObj.getString("email"));
                        email.setText(newUserInfo.getEmail());

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {

                    // Same guard as for email, so a missing address keeps the cached value and an
                    // empty field.
                    if (tempObj.getString("current_address") != null && !tempObj.getString("current_address").isEmpty() && !tempObj.getString("current_address").equals("null")) {

                        newUserInfo.setCurrentAddress(tempObj.getString("current_address"));
                        address.setText(newUserInfo.getCurrentAddress());

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {


                    // Server dates arrive as yyyy-MM-dd and are shown as dd/MM/yyyy, so
                    // "1998-11-05" becomes "05/11/1998". loadedAge holds the loaded age for the topic
                    // swap after saving.
                    String dob1 = tempObj.getString("date_of_birth");


                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");
                    String formattedDate = null;
                    try {
                        Date date = sdf.parse(dob1);
                        formattedDate = sdf1.format(date);
                        newUserInfo.setDate_of_birth(formattedDate);
                        dob.setText(newUserInfo.getDate_of_birth());


                        // If date_of_birth is a JSON null, getString gives "null", the parse
                        // throws, and dob, loadedAge and age all stay unchanged.
                        loadedAge = calAge(formattedDate);
                        age = loadedAge;

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {

                    newUserInfo.setNid(tempObj.isNull("nid_number") ? "" : tempObj.getString("nid_number"));
                    nid.setText(newUserInfo.getNid());

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // Reached even when some fields failed to parse, so the dialog always closes after
                // a response.
                loader.endLoadingDialog();

            }
        }, newUserInfo.getTempHeaders(this), session.getSERVER_ENDPOINT() + "user_profile?select=*&user_id=eq." + session.getUSER_ID());
    }

    /**
     * Returns true only when name, date of birth and gender are filled, the NID is empty or 10, 13
     * or 17 characters long, the email is empty or well formed, and the age is at least 15. For
     * example, valid fields with an 11-character NID return false.
     */
    public boolean check() {
        // Side effect: the age field is overwritten here, and an empty or malformed date gives 0,
        // so such a date always fails the age test.
        age = calAge(dob.getText().toString().trim());

        String nidText = nid.getText().toString().trim();

        String emailText = email.getText().toString().trim();


        if (!name.getText().toString().trim().isEmpty() &&
                !dob.getText().toString().trim().isEmpty() &&
                !gender.getText().toString().trim().isEmpty() &&

                (nidText.isEmpty() || nidText.length() == 10 || nidText.length() == 13 || nidText.length() == 17) &&

                (emailText.isEmpty() || Patterns.EMAIL_ADDRESS.matcher(emailText).matches()) &&
                age >= 15
        ) {

            return true;
        } else {
            return false;
        }


    }

    /**
     * Returns whole years between a dd/MM/yyyy date and today, or 0 when the text does not parse.
     */
    public int calAge(String dateOfBirth) {

        int age = 0;

        try {
            Date date = new SimpleDateFormat("dd/MM/yyyy").parse(dateOfBirth);
            // From API 26, java.time's Period counts full years, so a birth date of 05/11/1998
            // gives 14 on 04/11/2013 and 15 on 05/11/2013.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                LocalDate dob = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                LocalDate curDate = LocalDate.now();
                age = Period.between(dob, curDate).getYears();
            } else {

                // Manual count from the date's text parts. With today 10/03/2024 and birth
                // 15/08/2009: resYear 15 and resMonth -5; the month is earlier, so resYear becomes
                // 14 and resMonth 7, giving 14. With today 10/08/2024, resMonth is 0 and day 10 is
                // before 15, so 15 drops to 14.
                Calendar cal = Calendar.getInstance();

                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH) + 1;
                int day = cal.get(Calendar.DAY_OF_MONTH);

                int year1 = Integer.parseInt(dateOfBirth.split("/")[2]);
                int month1 = Integer.parseInt(dateOfBirth.split("/")[1]);
                int day1 = Integer.parseInt(dateOfBirth.split("/")[0]);

                int resYear = year - year1;
                int resMonth = month - month1;

                if (month < month1) {
                    resYear--;
                    resMonth = 12 + resMonth;
                }

                if (day < day1 && resMonth == 0) {
                    resYear--;
                }

                age = resYear;

            }


        } catch (ParseException e) {
            e.printStackTrace();
        }


        return age;
    }

    /**
     * Opens a Material date picker preset to the current date of birth, or today when the field is
     * empty, and writes the chosen date back as dd/MM/yyyy.
     */
    public void selectDate() {

        // The picker works in UTC midnight milliseconds, so today's default is taken in that form.
        long today = MaterialDatePicker.todayInUtcMilliseconds();
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Dhaka"));


        final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Dhaka"));

        // Clears the calendar fields before the parsed date is set.
        calendar.clear();


        if (!dob.getText().toString().trim().isEmpty()) {


            String dob1 = dob.getText().toString().trim();


            try {
                // "05/11/1998" parses in the Asia/Dhaka zone to local midnight, which is 18:00 UTC
                // on 04/11/1998; the six-hour shift below moves it to 00:00 UTC on 05/11/1998.
                Date date = sdf.parse(dob1);

                calendar.setTime(date);

                // shift by the UTC+6 offset so the picker shows the same day
                today = calendar.getTimeInMillis() + 6 * 3600 * 1000;

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }


        MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
        builder.setTitleText("SELECT A DATE");
        builder.setSelection(today);
        materialDatePicker = builder.build();
        materialDatePicker.show(getSupportFragmentManager(), "DATE_PICKER");

        // The selection is UTC midnight of the chosen day, which is 06:00 in Asia/Dhaka, so
        // formatting with the Dhaka-zoned sdf gives the same calendar date. Age is not recomputed
        // here; check() does that on save.
        materialDatePicker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener() {
            @Override
            public void onPositiveButtonClick(Object selection) {

                calendar.setTimeInMillis((Long) selection);
                String formattedDate = sdf.format(calendar.getTime());
                dob.setText(formattedDate);

            }
        });


    }

    @SuppressLint({"PrivateResource"})

    public void selectGender(View v) {

        gender_popUp = new BottomSheetDialog(v.getContext(),
                R.style.BottomSheetStyle);
        gender_popUp.setContentView(R.layout.gender_pop_up);

        gender_popUp.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        gender_popUp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        genderOptions = new ArrayList<>();

        genderOptions.add(new PublicData11(1, "পুরুষ", "male"));
        genderOptions.add(new PublicData11(2, "মহিলা", "female"));
        genderOptions.add(new PublicData11(3, "অন্যান্য", "other"));

        gender_popUp.show();


        gender_popUp_options = gender_popUp.findViewById(R.id.gender_options);


        // Clears old chips so each chip's id equals its child index, which the cancel listener
        // relies on.
        gender_popUp_options.removeAllViews();

        gender_popUp_options.setSingleSelection(true);


        for (int i = 0; i < genderOptions.size(); i++) {

            setGenderOptionsValue(genderOptions.get(i).getNameBN(), i);
        }


        // The choice is applied only when the sheet is cancelled, for example by back or by
        // tapping outside; the label goes into the gender field and its option id into
        // genderSelectedId.
        gender_popUp.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                List<Integer> list = gender_popUp_options.getCheckedChipIds();


                if (list.size() > 0) {
                    // chip ids equal their position in genderOptions
                    Chip chip = (Chip) gender_popUp_options.getChildAt(list.get(0));

                    gender.setText(chip.getText().toString());
                    genderSelectedId = genderOptions.get(list.get(0)).getId();

                }

                gender_popUp.hide();

            }
        });


    }

    /**
     * Adds one chip whose id is its index in genderOptions. The chip is pre-checked when its option
     * matches genderSelectedId, so reopening the sheet shows the earlier choice.
     */
    private void setGenderOptionsValue(String name, int ctr) {


        // Inflated without a parent; the ChipGroup supplies layout params in addView.
        @SuppressLint("InflateParams") final Chip chip = (Chip) getLayoutInflater().inflate(R.layout.single_chip, null, false);
        chip.setText(name);


        if (genderSelectedId != 0 && genderSelectedId == genderOptions.get(ctr).getId()) {
            chip.setChecked(true);
            // Restores the field text to the pre-checked option's label.
            gender.setText(name);
            genderSelectionStatus = true;
        }


        chip.setId(ctr);
        gender_popUp_options.addView(chip);


    }

    /**
     * Maps a displayed label to its English topic; anything else, including an empty string, maps
     * to "other".
     */
    private String getGenderTopic(String genBn) {
        if (genBn.equals("পুরুষ"))
            return "male";
        else if (genBn.equals("মহিলা"))
            return "female";
        else
            return "other";
    }


    /**
     * Sends the map as an update to the user_profile row matching the session's user id. Only a
     * successful response swaps topics and restarts the screen.
     */
    private void updateData(HashMap map) {


        apiCall.updateRequest(new ApiCall.UpdateListener() {
            @Override
            public void onError(VolleyError error) {

                // On error the loader closes and the topics stay as they were, though the cached
                // object already holds the edits.
                loader.endLoadingDialog();
                newUserInfo.toast(PersonalInfoEdit.this, "নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");

            }

            @Override
            public void onResponse() {

                loader.endLoadingDialog();

                // Topic swap: loadedAge is the age from the date loaded in getData, and age is the
                // value check() just recomputed from the edited date. If the loaded date did not
                // parse, loadedAge is still 0 and "age0" is the topic dropped.
                newUserInfo.unsubscribeToTopic("age" + loadedAge);
                newUserInfo.subscribeToTopic("age" + age);
                // prevGender came from the loaded profile and genTopic1 from the gender just
                // saved, both in English form, so choosing the same gender unsubscribes and
                // resubscribes the same topic.
                String genTopic1 = getGenderTopic(newUserInfo.getGender());
                newUserInfo.unsubscribeToTopic(prevGender);


                newUserInfo.subscribeToTopic(genTopic1);

                //Firebase Analytics
                mFirebaseAnalytics.setUserProperty("Gender", genTopic1);

                // Restarts this screen in a cleared task with the updated info, so onCreate and
                // getData run again and reload the saved row, which also resets loadedAge and
                // prevGender.
                Intent i = new Intent(PersonalInfoEdit.this, PersonalInfoEdit.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("info", newUserInfo);
                startActivity(i);


            }
        }, newUserInfo.getTempHeaders(this), map, session.getSERVER_ENDPOINT() + "user_profile?user_id=eq." + session.getUSER_ID());

    }

    @Override
    public void onBackPressed() {
        // super finishes this screen, and then the profile screen starts in a cleared task with
        // the current cached object, including any edits already copied into it by save.
        super.onBackPressed();



        Intent i = new Intent(this, profile2.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("info", newUserInfo);
        startActivity(i);
    }


}
