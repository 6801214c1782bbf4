/*
 * Loads the signed-in user's profile row from the server and fills this screen's name, phone,
 * email, address, date-of-birth and photo fields. On submit it either uploads a newly picked photo
 * to storage and then patches the profile row, or patches the row directly. onCreate reads the
 * "info" extra and the launch flags, starts the loading dialog and calls loadProfile, whose JSON
 * fills personalInfo and the inputs. isFormValid recomputes the shared age field on every edit,
 * and submitForm uses it with hasNewImage to choose between uploadImageAndSave and saveProfile.
 * After a successful save the age topic subscription moves from the loaded age to the current one,
 * and control goes to CvPreview or EducationInfoEdit depending on the launch flags.
 */
package com.example.shomvob_v3;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.shomvob.app.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.github.drjacky.imagepicker.ImagePicker;

import f1.ContactDialog;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CV_Maker_Personal_Info extends BaseActivity {

    /**
     * Set only inside uploadImageAndSave: the Retrofit client is built for the user's storage
     * folder, and the request body and multipart part wrap the picked image file.
     */
    private Retrofit retrofit;
    private RequestBody requestBody;
    private MultipartBody.Part imagePart;
    private ApiCall api;
    private Session session;
    /**
     * Parcelled profile taken from the launching intent. It supplies the access token and request
     * headers, holds values as they are loaded and edited, and is forwarded as "info" to the next
     * screen.
     */
    private new_user_info personalInfo;
    private TextInputEditText nameInput, dobInput, emailInput, addressInput, phoneInput;
    private LinearLayout dobContainer;
    private TextView nextButton, nameNote, dobNote, addressNote, emailNote, picNote;
    /**
     * Recomputed by every isFormValid call from the date-of-birth text, and 0 when that text does
     * not parse. submitForm's error messages and saveProfile's topic subscription read it.
     */
    private int age = 0;
    private ImageView profileImage, helpLine;
    private TextInputLayout nameLayout, dobLayout, emailLayout, addressLayout;
    private String  photoUrl="";
    private int pendingCount = 0;
    /**
     * Age derived from the date of birth the server returned. saveProfile unsubscribes from the
     * topic built from this value, so it must stay the loaded baseline, not the edited age.
     */
    private int dobAge = 0;
    /**
     * Picker result URI. uploadImageAndSave turns its path into a File, so the upload depends on
     * the URI carrying a usable file path.
     */
    private Uri imageUri;

    private loadingDialog progressDialog;
    private EventManager analyticsLogger;


    /**
     * The token is sent as a query parameter, and both caches are bypassed. Uploads always
     * overwrite the same object path, so a cached copy would keep showing the old picture after a
     * change.
     */
    private void loadProfileImage(String photoUrl) {
        profileImage.setPadding(0, 0, 0, 0);
        String imageUrl = photoUrl+"?token="+personalInfo.getAccess_token();
        Picasso.get()
                .load(imageUrl)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .into(profileImage);
    }
    /**
     * Set once the picker returns RESULT_OK. It makes submitForm upload before saving, and it
     * satisfies the photo rule in isFormValid and in the error marking, whatever the stored value
     * is.
     */
    private boolean hasNewImage = false;

    /**
     * The picked, cropped and compressed image comes back through onActivityResult rather than as
     * a return value.
     */
    private void openImagePicker() {
        // Launch the image picker
        ImagePicker.Companion.with(this)
                .crop(220.0f, 220.0f)
                .compress(500)
                .start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK) {
            imageUri = data.getData();
            profileImage.setPadding(0,0,0,0);
            profileImage.setImageURI(imageUri);
            // Mark that a new image was selected
            hasNewImage = true;
            isFormValid();
        }
    }

    /**
     * Launch flags read in onCreate and passed on unchanged to whichever screen follows a
     * successful save. fromCvPreview also picks the destination and changes the button label.
     */
    private boolean fromResume = false;
    private boolean fromJobApply = false;
    private boolean fromCvPreview = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cv_maker_personal_info);


        // The launching intent must carry a new_user_info under "info". It is used straight away,
        // before any view is bound.
        personalInfo = getIntent().getParcelableExtra("info");
        // The loading dialog opens here and stays up until loadProfile's callback closes it.
        api = new ApiCall(this);
        session = new Session(this);
        progressDialog = new loadingDialog(this);
        progressDialog.startLoadingDialog();
        analyticsLogger = new EventManager(this);
        // The user id in the parcel is replaced with the session's id, so later storage and
        // profile URLs match the signed-in user.
        personalInfo.setUser_id(session.getUSER_ID());

        // Each flag defaults to false when the extra is absent.
        try {
            fromJobApply = getIntent().getBooleanExtra("is_from_job_apply",false);
        }catch (Exception e){}
        try {
            fromResume = getIntent().getBooleanExtra("is_from_resume",false);
        }catch(Exception e){}
        try {
            fromCvPreview = getIntent().getBooleanExtra("is_from_cv_preview",false);
        }catch(Exception e){}


        Button back_button = findViewById(R.id.back);

        nameInput = findViewById(R.id.name);
        dobInput = findViewById(R.id.dob);
        emailInput = findViewById(R.id.email);
        addressInput = findViewById(R.id.address);
        dobContainer = findViewById(R.id.dob2);

        Button cross_button = findViewById(R.id.close);
        nextButton = findViewById(R.id.next);
        profileImage = findViewById(R.id.profile_image);
        Button add_image = findViewById(R.id.add_image);
        picNote = findViewById(R.id.pic_note);
        phoneInput = findViewById(R.id.phone);
        helpLine = findViewById(R.id.help_line);
        bottom_bar = findViewById(R.id.bottom_bar);
        main_layout = findViewById(R.id.main_layout);
        nameLayout = findViewById(R.id.name1);
        dobLayout = findViewById(R.id.dob1);
        addressLayout = findViewById(R.id.address1);
        emailLayout = findViewById(R.id.email1);
        nameNote = findViewById(R.id.name_note);
        dobNote = findViewById(R.id.dob_note);
        addressNote = findViewById(R.id.address_note);
        emailNote = findViewById(R.id.email_note);

        // When opened from the preview, the next button gets a different label, and the close
        // button is hidden but still takes its space in the layout.
        if(fromCvPreview){
            nextButton.setText("\u09b8\u09c7\u0987\u09ad \u0995\u09b0\u09c1\u09a8");
            cross_button.setVisibility(View.INVISIBLE);
        }


        // Setting data from backend --------
        loadProfile();

        add_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImagePicker();
            }
        });

        // Unlike add_image, this path records an analytics event before opening the picker.
        profileImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                //analytics for user
                Bundle params = new Bundle();
                params.putString("USER_ID", session.getUSER_ID());
                params.putString("FROM", "CV Maker Personal Info");
                params.putString("ACTIVITY", "Profile Picture Clicked");
                analyticsLogger.saveEvent("profile_picture_upload", params);
                openImagePicker();
            }
        });


        // Disabling guards against a second tap while the picker is being built. showDatePicker
        // re-enables both views right after showing the dialog.
        dobContainer.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Disable the dobContainer
                dobContainer.setEnabled(false);
                dobLayout.setEnabled(false);

                // Show the date picker
                showDatePicker();
            }
        });

        cross_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        helpLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactDialog dialog = new ContactDialog(CV_Maker_Personal_Info.this, CV_Maker_Personal_Info.this);
                dialog.show();
            }
        });

        // Each watcher only re-runs isFormValid to keep age current. Error notes and box colours
        // change only when submit is pressed with invalid input.
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isFormValid();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        dobInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isFormValid();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isFormValid();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        addressInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isFormValid();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });



        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });
    }

    /**
     * Sends the map of changed columns to the user_profile rows filtered by the session's user id.
     * On success, the topic swap is keyed by age. For example, a loaded age of 24 and a current
     * age of 25 unsubscribe "age24" and subscribe "age25"; equal ages unsubscribe and resubscribe
     * the same topic. FLAG_ACTIVITY_CLEAR_TOP is set on the next screen's intent, and the flags
     * are forwarded. On error, only the dialog closes, and the user stays on this screen.
     */
    private void saveProfile(HashMap profile) {
        api.updateRequest(new ApiCall.UpdateListener() {
            @Override
            public void onResponse() {


                progressDialog.endLoadingDialog();
                personalInfo.unsubscribeToTopic("age"+dobAge);
                personalInfo.subscribeToTopic("age"+age);

                if(fromCvPreview){
                    startActivity(new Intent(CV_Maker_Personal_Info.this,CvPreview.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .putExtra("info", personalInfo)
                            .putExtra("is_from_cv_maker",true)
                            .putExtra("is_from_job_apply",fromJobApply)
                            .putExtra("is_from_resume", fromResume));
                }else{
                    startActivity(new Intent(CV_Maker_Personal_Info.this, EducationInfoEdit.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("info", personalInfo)
                            .putExtra("is_from_cv_maker",true)
                            .putExtra("is_from_job_apply",fromJobApply)
                            .putExtra("is_from_resume",fromResume));
                }

            }

            @Override
            public void onError(VolleyError error) {

                progressDialog.endLoadingDialog();

            }
        }, personalInfo.getTempHeaders(this), profile, session.getSERVER_ENDPOINT()+"user_profile?user_id=eq." + session.getUSER_ID());


    }

    /**
     * Uploads the picked image as profile/profile_image.jpg under the user's storage folder,
     * authenticated by the session's bearer token and api key. The profile row is patched only
     * after a successful upload, so a failed upload leaves the text fields unsaved as well. Every
     * failure path closes the dialog and shows the same toast.
     */
    private void uploadImageAndSave(HashMap profile) {
        String path = BuildConfig.SERVER_URL + "storage/v1/object/app-bucket/" + session.getUSER_ID() +"/";
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer "+session.getACCESS_TOKEN());
        headers.put("apikey",session.getAPI_KEY());
        try {


            // The URI path is used directly as a file path, so any exception building the request
            // lands in the outer catch.
            File file = new File(imageUri.getPath());
             requestBody = RequestBody.create(MediaType.parse("image/jpg"), file);
             imagePart = MultipartBody.Part.createFormData("", "",
                    requestBody);

            retrofit = NetworkClient.getRetrofit(path);
            UploadApis retrofitInterface = retrofit.create(UploadApis.class);
            Call call;

            // Chooses between the two UploadApis calls by whether the stored value already
            // passes the photo rule. Both calls target the same object path.
            if(personalInfo.getProfile_pic().equals("1") || (personalInfo.getProfile_pic() != null && personalInfo.getProfile_pic().length()>5)){
                call = retrofitInterface.update("profile/profile_image.jpg", headers, imagePart);
            }else{
                call = retrofitInterface.upload("profile/profile_image.jpg", headers, imagePart);
            }

            call.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    Log.i("TAG", "image_upload: i am in upload --> "+ response+" "+call);

                    // On success the stored value becomes the public URL of the fixed object path,
                    // and it is added to the profile map before saveProfile runs. Only a
                    // successful response triggers the analytics event.
                    if (response.isSuccessful()) {
                        logProfilePictureUpload();
                        personalInfo.setProfile_pic(BuildConfig.SERVER_URL + "storage/v1/object/public/app-bucket/"+personalInfo.getUser_id()+"/profile/profile_image.jpg");

                        profile.put("profile_photo", personalInfo.getProfile_pic());

                        saveProfile(profile);

                    } else {
                        progressDialog.endLoadingDialog();
                        personalInfo.toast(CV_Maker_Personal_Info.this,"Profile picture upload failed, please try again later.");
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    progressDialog.endLoadingDialog();
                    personalInfo.toast(CV_Maker_Personal_Info.this,"Profile picture upload failed, please try again later.");
                }
            });
        }catch (Exception e){
            progressDialog.endLoadingDialog();
            personalInfo.toast(CV_Maker_Personal_Info.this,"Profile picture upload failed, please try again later.");
        }
    }


    /**
     * Parses dd/MM/yyyy and returns whole years, or 0 when parsing fails, so empty or malformed
     * text never passes the age rule. On API 26 and above, Period.between measures from the birth
     * date to today in the default zone. Older devices split the string and count by hand. For
     * example, someone born on the 20th of a month is 24, not 25, on the 15th of that month 25
     * years later: months is 0 and 15 < 20, so one year is taken off.
     */
    public int calculateAge(String dob) {
        int age = 0;
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        try {
            Date birthdate = dateFormat.parse(dob);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                age = Period.between(
                        birthdate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate(),
                        LocalDate.now()).getYears();
            } else {
                Calendar today = Calendar.getInstance();
                int currentYear = today.get(Calendar.YEAR);
                int currentMonth = today.get(Calendar.MONTH) + 1;
                int currentDay = today.get(Calendar.DAY_OF_MONTH);
                int year = Integer.parseInt(dob.split("/")[2]);
                int month = Integer.parseInt(dob.split("/")[1]);
                int day = Integer.parseInt(dob.split("/")[0]);
                int years = currentYear - year;
                int months = currentMonth - month;
                // A birthday month still ahead this year borrows twelve months and one year.
                if (currentMonth < month) {
                    months += 12;
                    years--;
                }
                age = currentDay < day && months == 0 ? years - 1 : years;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return age;
    }


    /**
     * Side effect: it stores the recomputed age in the field before checking. Passing requires a
     * non-empty name, date of birth and address; an age of at least 15; an email matching
     * Patterns.EMAIL_ADDRESS; and a photo, meaning a new pick, a stored "1", or a stored value
     * longer than five characters. The phone field is not checked.
     */
    public boolean isFormValid() {
        // Get user's date of birth and calculate their age
        age = calculateAge(dobInput.getText().toString().trim());

        // Get user's email
        String email = emailInput.getText().toString().trim();

        // Check that name, date of birth, age, email, address and picture are present and valid
        return  !nameInput.getText().toString().trim().isEmpty()
                && !dobInput.getText().toString().trim().isEmpty()
                && age >= 15
                && !email.isEmpty()
                && !email.isEmpty()
                && Patterns.EMAIL_ADDRESS.matcher(email).matches()
                && !addressInput.getText().toString().trim().isEmpty()
                && (hasNewImage || personalInfo.getProfile_pic().equals("1") || personalInfo.getProfile_pic().length() > 5);
    }


    /**
     * Uses the same event name as the picture-click event and tells the two apart by the ACTIVITY
     * value.
     */
    public void logProfilePictureUpload() {
        Bundle params = new Bundle();
        params.putString("USER_ID", session.getUSER_ID());
        params.putString("FROM", "CV Maker Personal Info");
        params.putString("ACTIVITY", "Profile Picture Uploaded");
        analyticsLogger.saveEvent("profile_picture_upload", params);
    }

    private RelativeLayout bottom_bar;
    private RelativeLayout main_layout;
    /**
     * Reads only the first row of the response. If the array is empty, obj stays an empty
     * JSONObject, every lookup below throws into its own catch, and the fields stay blank. Each
     * field has its own try block, so one missing column does not stop the others.
     */
    public void loadProfile() {
        api.getRequest(new ApiCall.GetListener() {
            @Override
            public void onResponse(JSONArray response) {
                progressDialog.endLoadingDialog();
                // Parsing...
                JSONObject obj = new JSONObject();
                try {
                    obj = response.getJSONObject(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    if (!obj.isNull("full_name")) {
                        personalInfo.setName(obj.getString("full_name"));
                        nameInput.setText(personalInfo.getName());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // The username column is shown in the phone field.
                    personalInfo.setMobile(obj.getString("username"));
                    phoneInput.setText(personalInfo.getMobile());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // org.json's getString returns the text "null" for a JSON null, which is why
                    // that literal is excluded along with empty text.
                    if (obj.getString("email")!=null && !obj.getString("email").isEmpty() && !obj.getString("email").equals("null")){
                        personalInfo.setEmail(obj.getString("email"));
                        emailInput.setText(personalInfo.getEmail());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                try {
                    if (obj.getString("current_address") != null && !obj.getString("current_address").isEmpty() && !obj.getString("current_address").equals("null")){
                        personalInfo.setCurrentAddress(obj.getString("current_address"));
                        addressInput.setText(personalInfo.getCurrentAddress());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // A JSON null reads as "null" and falls through to fetchSignedPhotoUrl, like
                    // any value of five characters or fewer, such as "0" or "1". A longer value is
                    // taken as a URL and shown.
                    String photo_url = obj.getString("profile_photo");

                    if(photo_url.length() > 5) {
                        personalInfo.setProfile_pic(photo_url);
                        loadProfileImage(photo_url);

                    }else{
                        fetchSignedPhotoUrl();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // The server's yyyy-MM-dd value is converted to the dd/MM/yyyy form that the
                    // input, calculateAge and submitForm all expect. It also sets dobAge, the
                    // baseline for the topic swap in saveProfile.
                    String date_of_birth = obj.getString("date_of_birth");

                    // Parse the input string into a Date object
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy");

                    try {
                        Date dob = inputFormat.parse(date_of_birth);
                        String outputDate = outputFormat.format(dob);
                        personalInfo.setDate_of_birth(outputDate);

                        dobInput.setText(personalInfo.getDate_of_birth());

                        dobAge= calculateAge(outputDate);
                        age = dobAge;

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                progressDialog.endLoadingDialog();

            }

            @Override
            public void onError(VolleyError error) {
                progressDialog.endLoadingDialog();
                personalInfo.toast(CV_Maker_Personal_Info.this,"\u09a8\u09c7\u099f\u0993\u09df\u09be\u09b0\u09cd\u0995\u09c7\u09b0 \u09b8\u09ae\u09b8\u09cd\u09af\u09be\u09b0 \u0995\u09be\u09b0\u09a8\u09c7 \u09a1\u09be\u099f\u09be \u09b2\u09cb\u09a1 \u09b9\u09df\u09a8\u09bf, \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8");
            }
        }, personalInfo.getTempHeaders(this), session.getSERVER_ENDPOINT() + "user_profile?select=*&user_id=eq." + session.getUSER_ID());
    }

    /**
     * Uses the signed-URL request as a check for whether the fixed profile image exists in
     * storage. An error stores "0" and saves it. A non-empty signedURL stores and saves the public
     * URL of that path, not the signed one. A response without the key changes nothing. The
     * expiresIn entry is the only body field.
     */
    public void fetchSignedPhotoUrl() {

        HashMap<String, Object> jsonBody = new HashMap<>();

        jsonBody.put("expiresIn", 3600);

        api.postRequest(new ApiCall.PostListener() {
            @Override
            public void onError(VolleyError error) {
                //error in fetching signed url: mark the photo as missing
                personalInfo.setProfile_pic("0");
                savePhotoUrl(personalInfo.getProfile_pic());
            }

            @Override
            public void onResponse(JSONObject response) {
                String signedUrl = null;
                try {
                    signedUrl = response.getString("signedURL");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (signedUrl != null && !signedUrl.isEmpty()) {
                    personalInfo.setProfile_pic(BuildConfig.SERVER_URL + "storage/v1/object/public/app-bucket/"+session.getUSER_ID()+"/profile/profile_image.jpg");
                    loadProfileImage(personalInfo.getProfile_pic());
                    savePhotoUrl(personalInfo.getProfile_pic());
                }


            }
        }, personalInfo.getTempHeaders(this), jsonBody, personalInfo.getSupabaseStorageUrl() + session.getUSER_ID() + "/profile/profile_image.jpg");


    }

    /**
     * The dialog opens first. On the valid branch it is closed later by the upload or save
     * callbacks, and on the invalid branch at the end of the marking.
     */
    private void submitForm() {
        progressDialog.startLoadingDialog();
        if(isFormValid()){

            HashMap profile = new HashMap();

            String name = nameInput.getText().toString().trim();
            String email = emailInput.getText().toString().trim();
            String address = addressInput.getText().toString().trim();
            String date_of_birth = dobInput.getText().toString().trim();
            String formattedDate = null;

            //format date of birth
            SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy");
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");

            // isFormValid has just required an age of at least 15, which needs a successful parse
            // of the same text, so formattedDate is set whenever this branch runs.
            try {
                Date date = inputFormat.parse(date_of_birth);
                formattedDate = outputFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            profile.put("full_name",name);
            profile.put("email",email);
            profile.put("date_of_birth",formattedDate);
            profile.put("current_address",address);


            personalInfo.setName(name);
            personalInfo.setEmail(email);
            // The parcel keeps the dd/MM/yyyy form, while the map sent to the server holds
            // yyyy-MM-dd.
            personalInfo.setDate_of_birth(date_of_birth);

            if (hasNewImage) {
                // If an image was provided, upload it before saving the profile
                uploadImageAndSave(profile);
            } else {
                // If no image was provided, just save the profile without uploading it
                saveProfile(profile);
            }



        }else{


            // Each field below is re-marked on every failed submit, and fields that now pass have
            // their note cleared and normal stroke restored. Text that does not parse gets age 0
            // and so shows the under-age message rather than the empty one.
            if(dobInput.getText().toString().trim().isEmpty()){
                dobNote.setText("*Date of Birth must not be empty.");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    dobLayout.setBoxStrokeColor(getColor(R.color.error));
                } else {
                    dobLayout.setBoxStrokeColor(ContextCompat.getColor(this, R.color.error));
                }
            }
            else if(age<15){
                dobNote.setText("*\u09a8\u09c2\u09a8\u09cd\u09af\u09a4\u09ae \u09ac\u09df\u09b8 \u09b9\u09df\u09a8\u09bf");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    dobLayout.setBoxStrokeColor(getColor(R.color.error));
                } else {
                    dobLayout.setBoxStrokeColor(ContextCompat.getColor(this, R.color.error));
                }
            }else{
                dobNote.setText("");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    dobLayout.setBoxStrokeColor(getColor(R.color.stroke_color));
                } else {
                    dobLayout.setBoxStrokeColor(ContextCompat.getColor(this, R.color.stroke_color));
                }
            }
            if(nameInput.getText().toString().trim().isEmpty()){
                nameNote.setText("*\u09a8\u09be\u09ae\u09c7\u09b0 \u0998\u09b0\u099f\u09bf \u09aa\u09c2\u09b0\u09a3 \u0995\u09b0\u09c1\u09a8");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    nameLayout.setBoxStrokeColor(getColor(R.color.error));
                } else {
                    nameLayout.setBoxStrokeColor(ContextCompat.getColor(this, R.color.error));
                }
            }else{
                nameNote.setText("");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    nameLayout.setBoxStrokeColor(getColor(R.color.stroke_color));
                } else {
                    nameLayout.setBoxStrokeColor(ContextCompat.getColor(this, R.color.stroke_color));
                }
            }
            if(addressInput.getText().toString().trim().isEmpty()){
                addressNote.setText("*\u09a0\u09bf\u0995\u09be\u09a8\u09be\u09b0 \u0998\u09b0\u099f\u09bf \u09aa\u09c2\u09b0\u09a3 \u0995\u09b0\u09c1\u09a8");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    addressLayout.setBoxStrokeColor(getColor(R.color.error));
                } else {
                    addressLayout.setBoxStrokeColor(ContextCompat.getColor(this, R.color.error));
                }
            }else{
                addressNote.setText("");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    addressLayout.setBoxStrokeColor(getColor(R.color.stroke_color));
                } else {
                    addressLayout.setBoxStrokeColor(ContextCompat.getColor(this, R.color.stroke_color));
                }
            }

            // Same photo rule as isFormValid, inverted.
            if(!personalInfo.getProfile_pic().equals("1") && personalInfo.getProfile_pic().length() <= 5 && !hasNewImage){
                picNote.setText("*Profile picture must not be empty");
                profileImage.setBackground(getDrawable(R.drawable.image_view_background_3));
            }else{
                picNote.setText("");
                profileImage.setBackground(getDrawable(R.drawable.image_view_background2));
            }



            String email = emailInput.getText().toString().trim();

            // A non-empty but malformed address and an empty one get different messages; only a
            // match clears the note.
            if(email.length()!=0 && !Patterns.EMAIL_ADDRESS.matcher(email).matches()){
                emailNote.setText("*\u09b8\u09a0\u09bf\u0995 \u0987-\u09ae\u09c7\u0987\u09b2 \u099f\u09bf \u09b2\u09bf\u0996\u09c1\u09a8");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    emailLayout.setBoxStrokeColor(getColor(R.color.error));
                } else {
                    emailLayout.setBoxStrokeColor(ContextCompat.getColor(this, R.color.error));
                }
            }
            else if(email.length()==0){
                emailNote.setText("*\u0987-\u09ae\u09c7\u0987\u09b2 \u099f\u09bf \u09b2\u09bf\u0996\u09c1\u09a8");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    emailLayout.setBoxStrokeColor(getColor(R.color.error));
                } else {
                    emailLayout.setBoxStrokeColor(ContextCompat.getColor(this, R.color.error));
                }
            }else{
                emailNote.setText("");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    emailLayout.setBoxStrokeColor(getColor(R.color.stroke_color));
                } else {
                    emailLayout.setBoxStrokeColor(ContextCompat.getColor(this, R.color.stroke_color));
                }
            }

            progressDialog.endLoadingDialog();
        }
    }

    /**
     * dobInput is handed to DatePickerHelper, and its text watcher re-runs isFormValid when the
     * text changes. The views are re-enabled straight after show, not when the dialog closes.
     */
    public void showDatePicker() {

        DatePickerHelper dp = new DatePickerHelper(this, dobInput);
        dp.createDialog();
        dp.show();


        // Enable the dobContainer
        dobContainer.setEnabled(true);
        dobLayout.setEnabled(true);
    }

    /**
     * Uses its own ApiCall and a fresh new_user_info only for headers. Both callbacks are empty,
     * so the result is ignored, and the loading dialog is not touched.
     */
    public void savePhotoUrl(String photoUrl){
        HashMap updatedProfile = new HashMap();
        updatedProfile.put("profile_photo",photoUrl);
        new_user_info info = new new_user_info();
        new ApiCall(this).updateRequest(new ApiCall.UpdateListener() {
            @Override
            public void onResponse() {

            }

            @Override
            public void onError(VolleyError error) {

            }
        }, info.getTempHeaders(this), updatedProfile, session.getSERVER_ENDPOINT() + "user_profile?user_id=eq." + session.getUSER_ID());
    }
}
