/*
 * An Android signup screen that collects a new user's name, email, date of birth, gender and an
 * optional profile photo, prefilled from the new_user_info parcel passed in under "info". Pressing
 * Next runs check_enable1, which turns the birth-date text into an age and validates the form. On
 * success, it starts any photo upload in the background, logs an event, copies the fields into
 * newUserInfo and calls updateData. updateData sends the profile update and, on response, sets
 * analytics properties, subscribes to topics and moves on to NewUserOthersInfo. On failure,
 * per-field error notes and backgrounds are shown instead. age and checkedAge are written by
 * check_enable1 and read by the click handler and the update callback; isImageSelected and
 * image_url are written by onActivityResult.
 */
package com.example.shomvob_v3;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.github.drjacky.imagepicker.ImagePicker;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class new_user_basic_info extends AppCompatActivity {

    private EditText name,email,nid,refer;
    private TextView date_of_birth,name_note,email_note,nid_note,dob_note,refer_note,pic_note;
    private Button next;
    private ImageView profileImage;
    /**
     * Recomputed on each Next press by check_enable1 and set to 0 when the text can't be parsed;
     * the error branch reads it right after to choose the birth-date message.
     */
    int age = 0;
    private int checkedAge = 0;
    DatePickerDialog.OnDateSetListener setListener;
    new_user_info newUserInfo;
    RadioGroup genders;
    RadioButton gender;
    String mobile;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Set only in onActivityResult on RESULT_OK; it decides whether Next uploads a photo and
     * whether updateData sends profile_photo as 1 or 0.
     */
    private boolean isImageSelected = false;
    private Button addImage;
    private Uri image_url;

    private EventManager manager;
    private MaterialDatePicker materialDatePicker;

    private Session session;
    private ApiCall apiCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user_basic_info);

        // Initialize EventManager
        manager = new EventManager(this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        name = findViewById(R.id.name);
        email = findViewById(R.id.email);
        date_of_birth = findViewById(R.id.date_of_birth);
        next = findViewById(R.id.next);
        genders = findViewById(R.id.gender);
        nid = findViewById(R.id.nid);
        name_note = findViewById(R.id.name_note);
        nid_note = findViewById(R.id.nid_note);
        dob_note = findViewById(R.id.dob_note);
        email_note = findViewById(R.id.email_note);
        refer = findViewById(R.id.refer);
        refer_note = findViewById(R.id.refer_note);
        profileImage = findViewById(R.id.profile_image);
        addImage = findViewById(R.id.add_image);
        pic_note = findViewById(R.id.pic_note);
        // Starts from the button already checked in the layout; the checked-change listener keeps
        // it current afterwards. check_enable1 and Next both read its text, so a button must be
        // checked when Next is pressed.
        gender = findViewById(genders.getCheckedRadioButtonId());

        // Every getter below is called on this object directly, so the "info" extra must be
        // present.
        newUserInfo = getIntent().getParcelableExtra("info");

        session = new Session(new_user_basic_info.this);
        apiCall = new ApiCall(new_user_basic_info.this);

        mobile = newUserInfo.getMobile();

        // Each prefilled value is copied into its view and marked activated so the field is styled
        // as filled; afterwards the text watchers in btn_enabled drive that state.
        if(newUserInfo.getName() != ""){
            name.setText(newUserInfo.getName());
            name.setActivated(true);
        }
        else{
            name.setActivated(false);
        }
        if(newUserInfo.getEmail() != ""){
            email.setText(newUserInfo.getEmail());
            email.setActivated(true);
        }else{
            email.setActivated(false);
        }

        if(newUserInfo.getDate_of_birth() != ""){
            date_of_birth.setText(newUserInfo.getDate_of_birth());
            date_of_birth.setActivated(true);
        }else{
            date_of_birth.setActivated(false);
        }

        if(newUserInfo.getNid() != ""){
            nid.setText(newUserInfo.getNid());
            nid.setActivated(true);
        }else{
            nid.setActivated(false);
        }
        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImage();
            }
        });
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImage();
            }
        });

        // The calendar is pinned to Asia/Dhaka and cleared, so it holds only the parsed birth date
        // or the picker's selection.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Dhaka"));

        final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Dhaka"));

        calendar.clear();
        // The default picker selection is today as UTC-midnight milliseconds; it is replaced below
        // when a birth date was prefilled.
        long today = MaterialDatePicker.todayInUtcMilliseconds();



        if(!newUserInfo.getDate_of_birth().equals("")) {
            String date = newUserInfo.getDate_of_birth();

            try {
                Date bornDate = format.parse(date);
                calendar.setTime(bornDate);
                // The format parses in Dhaka time (UTC+6), so "15/03/2000" becomes 14/03/2000
                // 18:00 UTC; adding 6 hours gives 15/03/2000 00:00 UTC, the UTC-midnight form the
                // picker expects. On a parse error, today keeps its default.
                today = calendar.getTimeInMillis()+ (6*60*60*1000); // + 6 hours
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
        builder.setTitleText("SELECT A DATE");
        builder.setSelection(today);
        materialDatePicker = builder.build();


        date_of_birth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                materialDatePicker.show(getSupportFragmentManager(),"DATE_PICKER");
            }
        });

        materialDatePicker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener() {
            @Override
            public void onPositiveButtonClick(Object selection) {
                // The selection is UTC midnight of the picked day; formatting it in Dhaka time
                // gives 06:00 on the same date, so the shown date matches the pick.
                calendar.setTimeInMillis((Long)selection);
                String date_ = format.format(calendar.getTime());
                date_of_birth.setText(date_);
            }
        });


        genders.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                int id = genders.getCheckedRadioButtonId();
                gender = findViewById(id);
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // check_enable1 also refreshes age, which the error branch below uses.
                if(check_enable1()){
                    // The upload is only enqueued and not awaited; updateData runs at once with
                    // profile_photo taken from isImageSelected.
                    if(isImageSelected){
                        uploadImage();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("USER_ID", newUserInfo.getUser_id());
                    bundle.putString("STAGE","profile_in_signup_info");
                    manager.saveEvent("profile_in_signup_next", bundle);
                    newUserInfo.setName(name.getText().toString().trim());
                    // An empty email is stored as "", so updateData leaves it out of the request.
                    if(email.getText().toString().trim().isEmpty()){
                        newUserInfo.setEmail("");
                    }else{
                        newUserInfo.setEmail(email.getText().toString().trim());
                    }
                    newUserInfo.setMobile(mobile);
                    newUserInfo.setDate_of_birth(date_of_birth.getText().toString().trim());
                    newUserInfo.setGender(gender.getText().toString().trim());
                    updateData();

                }
                else{
                    if(name.getText().toString().trim().isEmpty()){
                        name_note.setText("*নামের ঘরটি পূরণ করুন");
                        name.setBackground(getDrawable(R.drawable.on_error_edittext));
                    }
                    else{
                        name_note.setText("");
                        name.setBackground(getDrawable(R.drawable.edittext_background_2));
                    }
                    if(date_of_birth.getText().toString().trim().isEmpty()){
                        dob_note.setText("*Date of Birth must not be empty.");
                        date_of_birth.setBackground(getDrawable(R.drawable.on_error_edittext));
                    }
                    else{
                        // The text is non-empty here, so age comes from a parsed date, or is 0 if
                        // parsing failed, which also shows this note.
                        if(age < 15){
                            dob_note.setText("*নূন্যতম বয়স হয়নি");
                            date_of_birth.setBackground(getDrawable(R.drawable.on_error_edittext));
                        }
                        else{
                            dob_note.setText("");
                            date_of_birth.setBackground(getDrawable(R.drawable.edittext_background_2));
                        }
                    }
                    String e_mail = email.getText().toString().trim();
                    // Same rule as flag1 in check_enable1: an empty email is accepted.
                    if((e_mail.length() == 0) || Patterns.EMAIL_ADDRESS.matcher(e_mail).matches()){
                        email_note.setText("");
                        email.setBackground(getDrawable(R.drawable.edittext_background_2));
                    }
                    else{
                        email_note.setText("*সঠিক ই-মেইল টি লিখুন");
                        email.setBackground(getDrawable(R.drawable.on_error_edittext));
                    }
                }
            }
        });

        btn_enabled();
    }

    private void selectImage(){
        ImagePicker.Companion.with(new_user_basic_info.this)
                .crop(220f, 220f)
                .compress(500)
                .start();
    }

    private void updateData(){
        // Blank fields are left out of the request body; only filled values are sent.
        HashMap userInfo = new HashMap();
        if (!newUserInfo.getName().equals(""))
            userInfo.put("full_name", newUserInfo.getName());
        if (!newUserInfo.getGender().equals(""))
            userInfo.put("gender", newUserInfo.getGender());
        if (!newUserInfo.getEmail().equals(""))
            userInfo.put("email", newUserInfo.getEmail());
        // Converts the shown dd/MM/yyyy into yyyy-MM-dd, for example 15/03/2000 to 2000-03-15.
        // Both formats use the default time zone, so the day doesn't shift. On a parse error,
        // dob_new stays null and is still put.
        if (!newUserInfo.getDate_of_birth().equals("")) {
            String dob_new = null;
            String dob_old = newUserInfo.getDate_of_birth();
            SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat shownFormat = new SimpleDateFormat("dd/MM/yyyy");

            Date old_ = null;
            try {
                old_ = shownFormat.parse(dob_old);
                dob_new = serverFormat.format(old_);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            userInfo.put("date_of_birth", dob_new);
        }


        // Sent as a number: 1 when a photo was picked, 0 otherwise.
        if(isImageSelected) {
            userInfo.put("profile_photo", 1);
        }
        else{
            userInfo.put("profile_photo", 0);
        }

        // The URL filters on the session's user id, so only that user's profile row is addressed.
        apiCall.updateRequest(new ApiCall.UpdateListener() {
            @Override
            public void onResponse() {
                // checkedAge is from the last check_enable1 call; an age of 22 gives the property
                // "22" and the topic "age22".
                mFirebaseAnalytics.setUserProperty("Age", Integer.toString(checkedAge));
                newUserInfo.subscribeToTopic("age"+checkedAge);

                // The gender text comes from the radio button labels and is matched against the
                // two Bengali labels; any other label maps to "other".
                if(newUserInfo.getGender().equals("পুরুষ")){
                    newUserInfo.subscribeToTopic("male");
                    mFirebaseAnalytics.setUserProperty("Gender", "male");
                }
                else if(newUserInfo.getGender().equals("মহিলা")){
                    newUserInfo.subscribeToTopic("female");
                    mFirebaseAnalytics.setUserProperty("Gender", "female");
                }
                else{
                    newUserInfo.subscribeToTopic("other");
                    mFirebaseAnalytics.setUserProperty("Gender", "other");
                }
                // The updated newUserInfo is passed forward, and finish() removes this screen from
                // the back stack.
                startActivity(new Intent(new_user_basic_info.this,NewUserOthersInfo.class).putExtra("info",newUserInfo));
                finish();
            }

            @Override
            public void onError(VolleyError message) {

            }
        },newUserInfo.getTempHeaders(this),userInfo, session.getSERVER_ENDPOINT()+"user_profile?user_id=eq." + session.getUSER_ID());

    }

    /**
     * The empty body makes the back button do nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Derives age from the birth-date text, stores it in age and checkedAge, and returns true only
     * when the name and gender label are non-empty, the email is empty or valid, and the age is at
     * least 15.
     */
    private boolean check_enable1(){

        int y=0,m=0,d=0;
        SimpleDateFormat ft = new SimpleDateFormat("dd/MM/yyyy");
        Date birthDate;
        try {
            birthDate = ft.parse(date_of_birth.getText().toString().trim());
            // On API 26 and above, Period.between gives whole elapsed years directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                LocalDate to = LocalDate.now();
                LocalDate from = birthDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                age = (Period.between(from, to)).getYears();
            }
            else {
                // Manual fallback. If today is day 10 of month 5 and the birth was day 20 of month
                // 5 twenty years earlier, the age is 20 - 1 = 19, because the birthday hasn't come
                // yet this month.
                Calendar cl = Calendar.getInstance();

                y = cl.get(Calendar.YEAR);
                m = cl.get(Calendar.MONTH) + 1;
                d = cl.get(Calendar.DAY_OF_MONTH);

                String str_date = date_of_birth.getText().toString().trim();
                int year = Integer.parseInt(str_date.split("/")[2]);
                int month = Integer.parseInt(str_date.split("/")[1]);
                int day = Integer.parseInt(str_date.split("/")[0]);

                age = y - year;

                // Adding 12 to m makes m - month non-zero, so the same-month day check below can't
                // subtract a second year.
                if (m < month) {
                    m = m + 12;
                    age--;
                }
                if (d < day && (m - month) == 0) {
                    age--;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
            age = 0;
        }
        // checkedAge keeps the value that the update callback later sends to analytics.
        checkedAge = age;

        boolean flag1,flag2;
        String e_mail = email.getText().toString().trim();
        // An empty email counts as valid; only non-empty text must match the email pattern.
        flag1 = (e_mail.isEmpty()? true:Patterns.EMAIL_ADDRESS.matcher(e_mail).matches());
        flag2 = (age >= 15);
        return (!name.getText().toString().trim().isEmpty() && !gender.getText().toString().trim().isEmpty()
                && flag1 && flag2);
    }

    /**
     * Adds text watchers that toggle each field's activated state for styling; nothing here
     * changes whether Next can be clicked.
     */
    private void btn_enabled(){
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                if(!s.toString().trim().isEmpty()){
                    name.setActivated(true);
                }
                else{
                    name.setActivated(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        date_of_birth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
                // This sees the old text, but onTextChanged runs next with the new text and
                // overwrites the state, so the final state follows the new value.
                if(s.toString().trim().isEmpty()){
                    date_of_birth.setActivated(true);
                }
                else{
                    date_of_birth.setActivated(false);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                if(!s.toString().trim().isEmpty()){
                    date_of_birth.setActivated(true);
                }
                else{
                    date_of_birth.setActivated(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // The email is activated only on a full pattern match, so a partly typed address
                // shows as not activated.
                if(Patterns.EMAIL_ADDRESS.matcher(s).matches()){
                    email.setActivated(true);
                }
                else{
                    email.setActivated(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode isn't checked, so any OK result is taken as the picked image; padding is
        // cleared so the photo fills the view.
        if(resultCode == Activity.RESULT_OK){
            image_url = data.getData();
            profileImage.setPadding(0,0,0,0);
            profileImage.setImageURI(image_url);
            isImageSelected = true;
        }
    }


    /**
     * Sends the picked image as a multipart request to a per-user folder URL built from the user
     * id, authorised with the user's bearer token and the session API key; the response or error
     * is only printed.
     */
    private void uploadImage() {

        Session session = new Session(new_user_basic_info.this);

        // Uses the URI's path as a file path, so the picker must return a file URI.
        File myFile = new File(image_url.getPath());

        String path = BuildConfig.SERVER_URL + "storage/v1/object/app-bucket/" +newUserInfo.getUser_id()+"/";

        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), myFile);
        // The part name is empty, and the file name is taken from the local file.
        MultipartBody.Part body = MultipartBody.Part.createFormData("", myFile.getName(), requestFile);

        UploadApis1 uploadAPIs = NetworkClient.getRetrofit(path).create(UploadApis1.class);

        HashMap headers = new HashMap();
        headers.put("Authorization","Bearer "+newUserInfo.getAccess_token());
        headers.put("apikey",session.getAPI_KEY());


        Call req = uploadAPIs.uploadImageData(headers,body);
        // Marked as set before the request completes, whatever the outcome.
        newUserInfo.setProfile_pic("1");

        req.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                System.out.println(response);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                System.out.println(t);
            }
        });
    }

}
