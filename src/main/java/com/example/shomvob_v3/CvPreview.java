/*
 * Shows a preview of the signed-in user's CV, built from one server RPC response, and lets the
 * user confirm it so a CV is generated before moving on. onCreate reads the intent flags, binds
 * the views, gives each of the five RecyclerViews a layout manager and then calls loadUserData.
 * That call's response fills the personal fields and per-section adapters, and records in boolean
 * fields which sections have entries. Those fields later decide whether the add-more panel reacts
 * and which options showAddMorePopup offers. The confirm button runs generateCv, which stores the
 * returned data and navigates away; downloadPdf writes cvPdfData to a file behind a
 * storage-permission check whose grant result returns through onRequestPermissionsResult.
 */
package com.example.shomvob_v3;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.shomvob.app.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import h1.CourseAdapter;
import h1.EducationAdapter;
import h1.ExperienceAdapter;
import h1.ReferenceAdapter;
import h1.SkillAdapter;

import i1.EducationItem;
import i1.ExperienceItem;
import i1.ReferenceItem;
import i1.NamedItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view field below is looked up in onCreate, so they are all null until setContentView and
 * the findViewById calls have run.
 */
public class CvPreview extends BaseActivity {
    /**
     * downloadButton is the confirm action: it always runs generateCv, and onCreate only changes
     * its label and hides closeButton for the job-apply and CV-maker entry paths.
     */
    private TextView backButton, closeButton, nameText, phoneText, emailText, locationText, dateOfBirthText, downloadButton, warningText;
    private EventManager analytics;
    private Session session;
    private RelativeLayout addMoreLayout, otherInfoLayout, mainLayout;
    private LinearLayout warningLayout;
    private LinearLayout referenceSection, skillSection, educationSection, courseSection, experienceSection;
    private RecyclerView skillRecycler, educationRecycler, courseRecycler, experienceRecycler, referenceRecycler;
    private BottomSheetDialog bottomSheetDialog;
    private ExperienceAdapter experienceAdapter;
    private EducationAdapter educationAdapter;
    private SkillAdapter skillAdapter;
    private CourseAdapter courseAdapter;
    private new_user_info userInfo;
    private ReferenceAdapter referenceAdapter;
    /**
     * The isFrom* flags come from intent extras and steer labels and navigation. The has* flags
     * start true and are set false where loadUserData removes a section from otherInfoLayout.
     */
    private boolean isFromJobApply = false, isFromResume = false, hasExperience = true, hasSkills = true, hasCourses = true, hasReferences = true;
    /**
     * fullName is filled by loadUserData and later names the downloaded file; cvPdfData is filled
     * only by a successful generateCv response and is what downloadPdf hands to HandlePDF.
     */
    private String fullName="", cvPdfData="";
    private ImageView profileImage, editPersonalIcon, editExperienceIcon, editEducationIcon, editSkillIcon, editCourseIcon, editReferenceIcon;
    private loadingDialog loadingDialog;
    private ApiCall apiClient;
    /**
     * Each has*Items flag starts false and turns true only when its section arrives with at least
     * one entry. When all four are true the add-more panel is hidden and its click does nothing.
     */
    private boolean hasSkillItems =false, hasCourseItems =false, hasReferenceItems=false, isFromCvMaker=false, hasExperienceItems=false;

    /**
     * Reformats a server date for the section lists, e.g. "2021-03-15" becomes "Mar, 2021", with
     * the month name taken from the device's default locale. On a ParseException the trace is
     * printed and the empty string is returned, so that date simply shows blank.
     */
    private String formatMonthYear(String inputDate) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat outputFormat = new SimpleDateFormat("MMM, yyyy");
        String formattedDate="";
        try {
            // SimpleDateFormat.parse(String) reads only as much text as the pattern needs, so a
            // value with a trailing time part such as "2021-03-15T10:00:00" still parses to the
            // same day.
            Date date = inputFormat.parse(inputDate);
            formattedDate = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    /**
     * The access token is appended as a query parameter, so the request carries the user's token.
     * Both Picasso caches are bypassed, which means every call fetches the photo from the network
     * rather than reusing a bitmap stored under the same URL.
     */
    private void loadProfileImage(String imageUrl) {
        imageUrl = imageUrl + "?token=" + userInfo.getAccess_token();
        Picasso.get()
                .load(imageUrl)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .memoryPolicy(MemoryPolicy.NO_CACHE).into(profileImage);
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below; otherwise every lookup
        // returns null.
        setContentView(R.layout.activity_cv_preview);
        loadingDialog = new loadingDialog(CvPreview.this);
        // The dialog is shown before the data request. It is dismissed at the end of
        // loadUserData's success handler when the response has at least one row, or on its error.
        loadingDialog.startLoadingDialog();
        // userInfo is later dereferenced for the image token, request headers, toasts and every
        // outgoing intent, so callers must always pass an "info" parcelable.
        userInfo = getIntent().getParcelableExtra("info");
        // Each extra is read in its own guarded block with a default of false, so one failed read
        // leaves only that flag false and does not stop the others.
        try{
            isFromJobApply = getIntent().getBooleanExtra("is_from_job_apply", false);
        }catch (Exception ignored){}
        try {
            isFromCvMaker = getIntent().getBooleanExtra("is_from_cv_maker", false);
        }catch (Exception ignored){}
        try {
            isFromResume = getIntent().getBooleanExtra("is_from_resume", false);
        }catch (Exception ignored){}
        session = new Session(this);
        apiClient = new ApiCall(CvPreview.this);
        nameText = findViewById(R.id.name);
        phoneText = findViewById(R.id.phone_number);
        emailText = findViewById(R.id.email);
        locationText = findViewById(R.id.location);
        dateOfBirthText = findViewById(R.id.calendar);
        otherInfoLayout = findViewById(R.id.other_info);
        warningLayout = findViewById(R.id.warning_layout);
        warningText = findViewById(R.id.warning_text);
        downloadButton = findViewById(R.id.download);
        addMoreLayout = findViewById(R.id.add_more);
        mainLayout = findViewById(R.id.main_layout);
        closeButton = findViewById(R.id.close);
        backButton = findViewById(R.id.back);
        analytics = new EventManager(this);
        profileImage = findViewById(R.id.profile_image);
        editPersonalIcon = findViewById(R.id.edit1);
        editExperienceIcon = findViewById(R.id.edit2);
        editEducationIcon = findViewById(R.id.edit3);
        editSkillIcon = findViewById(R.id.edit4);
        editCourseIcon = findViewById(R.id.edit5);
        editReferenceIcon = findViewById(R.id.edit6);

        experienceSection = findViewById(R.id.experience);
        experienceRecycler = findViewById(R.id.recycler_view_experience);
        skillSection = findViewById(R.id.skill);
        skillRecycler = findViewById(R.id.recycler_view_skill);
        educationSection = findViewById(R.id.education);
        educationRecycler = findViewById(R.id.recycler_view_education);
        courseSection = findViewById(R.id.course);
        courseRecycler = findViewById(R.id.recycler_view_course);
        referenceSection = findViewById(R.id.reference);
        referenceRecycler = findViewById(R.id.recycler_view_reference);
        // Both the job-apply and CV-maker paths relabel the confirm button and hide close.
        // INVISIBLE rather than GONE keeps close's space in the layout.
        if(isFromJobApply || isFromCvMaker){
            downloadButton.setText("নিশ্চিত করুন");
            closeButton.setVisibility(View.INVISIBLE);
        }
        // Logs one "cv_preview" analytics event for opening the screen; the click handlers below
        // reuse the same event name and change only the ACTIVITY value.
        Bundle bundle = new Bundle();
        bundle.putString("USER_ID", session.getUSER_ID());
        bundle.putString("ACTIVITY", "CV preview");
        analytics.saveEvent("cv_preview", bundle);

        // Each RecyclerView gets its own LinearLayoutManager instance because a layout manager can
        // be attached to only one RecyclerView at a time. Sharing one instance would throw when
        // the second RecyclerView took it.
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);
        layoutManager1.setStackFromEnd(false);
        layoutManager1.setReverseLayout(false);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        layoutManager2.setStackFromEnd(false);
        layoutManager2.setReverseLayout(false);
        LinearLayoutManager layoutManager3 = new LinearLayoutManager(this);
        layoutManager2.setStackFromEnd(false);
        layoutManager2.setReverseLayout(false);
        LinearLayoutManager layoutManager4 = new LinearLayoutManager(this);
        layoutManager2.setStackFromEnd(false);
        layoutManager2.setReverseLayout(false);
        LinearLayoutManager layoutManager5 = new LinearLayoutManager(this);
        layoutManager2.setStackFromEnd(false);
        layoutManager2.setReverseLayout(false);
        // Layout managers are attached before loadUserData runs, so adapters set later from the
        // network callback can lay out straight away.
        experienceRecycler.setLayoutManager(layoutManager1);
        educationRecycler.setLayoutManager(layoutManager2);
        skillRecycler.setLayoutManager(layoutManager3);
        courseRecycler.setLayoutManager(layoutManager4);
        referenceRecycler.setLayoutManager(layoutManager5);

        // The request is asynchronous, so the listeners below are registered before any data
        // arrives. An add-more tap before the response sees every has*Items flag still false and
        // offers all options.
        loadUserData();

        // "stage" selects the CvMaker step that is opened for editing
        editPersonalIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("USER_ID", session.getUSER_ID());
                bundle.putString("ACTIVITY", "Personal Info Edit Click");
                analytics.saveEvent("cv_preview", bundle);
                // FLAG_ACTIVITY_CLEAR_TOP means that if a CvMaker is already in the back stack,
                // the activities above it, this preview included, are finished and that instance
                // is reused. is_from_cv_preview tells CvMaker where the user came from.
                startActivity(new Intent(CvPreview.this, CvMaker.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("info", userInfo).putExtra("is_cv_upload_toast", true).putExtra("is_from_job_apply", isFromJobApply).putExtra("is_from_cv_preview", true).putExtra("stage", 0));
            }
        });
        editExperienceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("USER_ID", session.getUSER_ID());
                bundle.putString("ACTIVITY", "Previous Experience Edit Click");
                analytics.saveEvent("cv_preview", bundle);
                startActivity(new Intent(CvPreview.this, CvMaker.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("info", userInfo).putExtra("is_cv_upload_toast", true).putExtra("is_from_job_apply", isFromJobApply).putExtra("is_from_cv_preview", true).putExtra("stage", 2));
            }
        });
        editEducationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("USER_ID", session.getUSER_ID());
                bundle.putString("ACTIVITY", "Education Info Edit Click");
                analytics.saveEvent("cv_preview", bundle);
                startActivity(new Intent(CvPreview.this, CvMaker.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("info", userInfo).putExtra("is_cv_upload_toast", true).putExtra("is_from_job_apply", isFromJobApply).putExtra("is_from_cv_preview", true).putExtra("stage", 1));
            }
        });
        editSkillIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("USER_ID", session.getUSER_ID());
                bundle.putString("ACTIVITY", "Skill Info Edit Click");
                analytics.saveEvent("cv_preview", bundle);
                startActivity(new Intent(CvPreview.this, CvMaker.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("info", userInfo).putExtra("is_cv_upload_toast", true).putExtra("is_from_job_apply", isFromJobApply).putExtra("is_from_cv_preview", true).putExtra("stage", 3));
            }
        });
        editCourseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("USER_ID", session.getUSER_ID());
                bundle.putString("ACTIVITY", "Course Info Edit Click");
                analytics.saveEvent("cv_preview", bundle);
                // The course editor opens the same stage value, 3, as the skill editor.
                startActivity(new Intent(CvPreview.this, CvMaker.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("info", userInfo).putExtra("is_cv_upload_toast", true).putExtra("is_from_job_apply", isFromJobApply).putExtra("is_from_cv_preview", true).putExtra("stage", 3));
            }
        });
        editReferenceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("USER_ID", session.getUSER_ID());
                bundle.putString("ACTIVITY", "Reference Edit Click");
                analytics.saveEvent("cv_preview", bundle);
                startActivity(new Intent(CvPreview.this, CvMaker.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("info", userInfo).putExtra("is_cv_upload_toast", true).putExtra("is_from_job_apply", isFromJobApply).putExtra("is_from_cv_preview", true).putExtra("stage", 4));
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the normal back behaviour, so the back arrow and the system back
                // key act the same way.
                onBackPressed();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resume path reuses an existing resume instance through CLEAR_TOP. The home
                // path opens the profile tab ("fragment" 4) and passes userInfo along.
                if(isFromResume){
                    startActivity(new Intent(CvPreview.this, resume.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("info", userInfo).putExtra("is_from_cv_maker", false).putExtra("is_from_job_apply", isFromJobApply));
                }else{
                    startActivity(new Intent(CvPreview.this, home.class).putExtra("info", userInfo).putExtra("fragment", 4));
                }
            }
        });
        // Logs the confirmation event first and then hands off to generateCv, which shows its own
        // loading dialog and does all the navigation.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("USER_ID", session.getUSER_ID());
                bundle.putString("ACTIVITY", "Confirmed");
                analytics.saveEvent("cv_preview", bundle);
                generateCv();
            }
        });
        warningText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The warning is hidden with INVISIBLE, so the space it took stays reserved in the
                // layout.
                warningLayout.setVisibility(View.INVISIBLE);
            }
        });
        addMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This uses the same all-four test as the end of loadUserData. Once every optional
                // section has entries, the tap is ignored even though the panel is already hidden.
                if(!(hasSkillItems && hasCourseItems && hasReferenceItems && hasExperienceItems)){
                    Bundle bundle = new Bundle();
                    bundle.putString("USER_ID", session.getUSER_ID());
                    bundle.putString("ACTIVITY", "Add more clicked");
                    analytics.saveEvent("cv_preview", bundle);
                    showAddMorePopup();
                }
            }
        });


    }
    /**
     * Handles the result of requestStoragePermission. Request code 123 is the value that method
     * passes, so results of other permission requests fall through untouched.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 123) {
            // An empty grantResults array, which Android returns when the request is interrupted,
            // counts as a refusal. Only the first entry, READ_EXTERNAL_STORAGE in the request
            // array, is checked before downloading.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadPdf();
            } else {
                userInfo.toast(this, "Download failed for storage permission.");
            }
        }
    }

    /**
     * Asks the server to build the CV from the profile it already holds, sending the user's access
     * token and id as form fields and the app-settings token as the Authorization header. The
     * response's "data" string is the only result used.
     */
    public void generateCv(){
        loadingDialog.startLoadingDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("user_access_token", session.getACCESS_TOKEN());
        params.put("user_id", session.getUSER_ID());
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", session.getAPP_SETTINGS_TOKEN());
        Log.i("TAG", "generateCv: i am in cv generate");
        apiClient.postFormRequest(new ApiCall.PostListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The data is stored on userInfo before navigation, so it travels with the
                    // "info" extra, and is also kept in cvPdfData for downloadPdf. If "data" is
                    // missing, getString throws first, neither copy is set, and the catch below
                    // skips navigation.
                    userInfo.setCvData(response.getString("data"));
                    cvPdfData = response.getString("data");
                    // On the job-apply path NEW_TASK together with CLEAR_TASK wipes the whole
                    // task, so resume becomes the root and back cannot return here. The extra
                    // flags tell resume that a generated CV is already selected.
                    if(isFromJobApply){
                        Log.i("TAG", "generateCv: i am in cv generate --> job apply");
                        startActivity(new Intent(CvPreview.this, resume.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("info", userInfo).putExtra("is_from_cv_maker", false).putExtra("is_from_job_apply", isFromJobApply).putExtra("is_from_cv_preview", true).putExtra("is_cv_selected", true).putExtra("is_cv_maker_clicked", true));
                    }else{
                        Log.i("TAG", "generateCv: i am in cv generate --> profile");
                        // Outside job-apply, the user lands on home at the same profile tab
                        // ("fragment" 4) that the close button uses.
                        startActivity(new Intent(CvPreview.this, home.class).putExtra("info", userInfo).putExtra("fragment", 4));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A failed request only closes the loading dialog, so the user stays on the
                // preview and can tap confirm again.
                loadingDialog.endLoadingDialog();
            }
        }, headers, params, BuildConfig.SERVER_URL + "api/v2/cv/generator");
    }

    /**
     * Fetches the whole CV in one RPC call and fills the screen from it. The body is a one-element
     * JSON array holding {"user_id_data": id}, and the reply is expected to be an array whose
     * first object carries every field and section list.
     */
    public void loadUserData(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id_data", session.getUSER_ID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(jsonObject);
        // This request uses userInfo's temporary headers and the session's endpoint, unlike
        // generateCv, which uses BuildConfig.SERVER_URL and the app-settings token.
        apiClient.postRequest2(new ApiCall.PostListener2() {
            @Override
            public void onResponse(JSONArray response) {
                // An empty response array skips all rendering, and the dialog is not dismissed on
                // that path.
                if (response.length() > 0) {
                    JSONObject userData = new JSONObject();
                    try {
                        // If the first element cannot be read, userData stays an empty object.
                        // Every lookup below then throws, each personal field is left as it is,
                        // and the optional sections fall into their catch blocks and are removed.
                        userData = response.getJSONObject(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.i("TAG", "CV Preview: " + userData);

                    // Each personal field sits in its own try, so a missing key leaves only that
                    // TextView unchanged and the rest still fill.
                    try {
                        String name = userData.getString("full_name");
                        nameText.setText(name);
                        // fullName is kept for downloadPdf's file name; it stays empty if
                        // "full_name" is missing.
                        fullName = name;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // The stored username is shown with a leading "+", so a value of "12345"
                        // shows as "+12345".
                        phoneText.setText("+" + userData.getString("username"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        String email = userData.getString("email");
                        emailText.setText(email);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        String address = userData.getString("current_address");
                        locationText.setText(address);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // The date is parsed as a UTC calendar day and shown in the Asia/Dhaka
                        // zone, UTC+6. For example, "1995-06-20T00:00:00" becomes "1995-06-20
                        // 00:00:00"; sdf1 reads only the date part as midnight UTC, which is 06:00
                        // in Dhaka, so "20/06/1995" is shown. A parse failure leaves the field as
                        // it was.
                        String date = userData.getString("date_of_birth");
                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                        SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy");
                        sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));
                        sdf2.setTimeZone(TimeZone.getTimeZone("Asia/Dhaka"));
                        date = date.replace('T', ' ');
                        try {
                            Date utcDate = sdf1.parse(date);
                            dateOfBirthText.setText(sdf2.format(utcDate));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // The photo URL is the server's public storage path plus the stored
                        // "profile_photo" value; loadProfileImage then appends the token.
                        String supabaseURL = BuildConfig.SERVER_URL + "storage/v1/object/public/app-bucket/";
                        supabaseURL += userData.getString("profile_photo");
                        loadProfileImage(supabaseURL);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // A missing key, or a bad field in any entry, throws into the catch, which
                        // removes the whole section even if earlier entries had already parsed.
                        JSONArray experienceArray = userData.getJSONArray("user_experience_data");
                        if (experienceArray.length() > 0) {
                            ArrayList<ExperienceItem> items = new ArrayList<>();
                            for (int i = 0; i < experienceArray.length(); i++) {
                                JSONObject experience = new JSONObject();
                                experience = experienceArray.getJSONObject(i);
                                // The range text is built from start and end, e.g. start
                                // "2019-01-10" and end "2021-03-05" give "Jan, 2019 - Mar, 2021".
                                // When is_ongoing is true, end_date is never read and the text is
                                // "Jan, 2019 - Present".
                                String endDate = " - Present";
                                String startDate = formatMonthYear(experience.getString("start_date"));
                                if (!experience.getBoolean("is_ongoing")) {
                                    endDate = formatMonthYear(experience.getString("end_date"));
                                    endDate = " - " + endDate;
                                }
                                // The loop index is passed as each item's position; the text
                                // fields are taken straight from the entry's keys.
                                items.add(new ExperienceItem(i, experience.getString("experience_name"), experience.getString("company_name"), experience.getString("job_responsibilities"), startDate + endDate));
                            }
                            if (items.size() > 0) {
                                // This flag feeds the add-more logic: it hides the experience
                                // option in the popup and is one of the four needed to hide the
                                // panel.
                                hasExperienceItems = true;
                            }
                            experienceAdapter = new ExperienceAdapter(CvPreview.this, items, 2);
                            experienceRecycler.setAdapter(experienceAdapter);
                        }else{
                            hasExperience = false;
                            // removeView takes the section out of otherInfoLayout for the life of
                            // this activity instance. Data that arrives later cannot bring it back
                            // without recreating the screen.
                            otherInfoLayout.removeView(experienceSection);
                        }
                    }catch (JSONException e) {
                        hasExperience = false;
                        otherInfoLayout.removeView(experienceSection);
                        e.printStackTrace();
                    }

                    try {
                        // Education is handled differently from the other sections: an empty array
                        // or a parse error leaves the section on screen with no adapter, and no
                        // flag is recorded, so it plays no part in the add-more logic.
                        JSONArray educationArray = userData.getJSONArray("user_education_data");
                        if (educationArray.length() > 0) {
                            ArrayList<EducationItem> items = new ArrayList<>();
                            for (int i = 0; i < educationArray.length(); i++) {
                                JSONObject education = new JSONObject();
                                education = educationArray.getJSONObject(i);
                                // Ongoing entries show the literal "Ongoing"; otherwise only the
                                // end date is shown, e.g. "2020-06-01" becomes "Jun, 2020".
                                String endDate = "Ongoing";
                                if (!education.getBoolean("is_ongoing")) {
                                    endDate = formatMonthYear(education.getString("end_date"));
                                }
                                items.add(new EducationItem(i, education.getString("education_name"), endDate, education.getString("subject"), education.getString("institute_name")));
                            }
                            educationAdapter = new EducationAdapter(CvPreview.this, items, 2);
                            educationRecycler.setAdapter(educationAdapter);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Skills follow the experience pattern: entries become NamedItems holding
                        // only the skill name, and an empty array or any exception removes the
                        // skill section.
                        JSONArray skillArray = userData.getJSONArray("user_skills_data");
                        if (skillArray != null && skillArray.length() > 0) {
                            ArrayList<NamedItem> items = new ArrayList<>();
                            for (int i = 0; i < skillArray.length(); i++) {
                                JSONObject skill = new JSONObject();
                                skill = skillArray.getJSONObject(i);
                                items.add(new NamedItem(i, skill.getString("skill_name")));
                            }
                            if (items.size() > 0) {
                                hasSkillItems = true;
                            }
                            skillAdapter = new SkillAdapter(CvPreview.this, items);
                            skillRecycler.setAdapter(skillAdapter);
                        }else{
                            hasSkills = false;
                            otherInfoLayout.removeView(skillSection);
                        }
                    }catch (JSONException e){
                        hasSkills = false;
                        otherInfoLayout.removeView(skillSection);
                        e.printStackTrace();
                    }
                    try {
                        // Each course becomes a NamedItem holding both the course name and its
                        // organization; on an empty array or a parse error the course section is
                        // removed.
                        JSONArray courseArray = userData.getJSONArray("user_courses_data");
                        if (courseArray != null && courseArray.length() > 0) {
                            ArrayList<NamedItem> items = new ArrayList<>();
                            for (int i = 0; i < courseArray.length(); i++) {
                                JSONObject course = new JSONObject();
                                course = courseArray.getJSONObject(i);
                                items.add(new NamedItem(i, course.getString("course_name"), course.getString("organization")));
                            }
                            if (items.size() > 0) {
                                hasCourseItems = true;
                            }
                            courseAdapter = new CourseAdapter(CvPreview.this, items, 2);
                            courseRecycler.setAdapter(courseAdapter);
                        }else{
                            hasCourses = false;
                            otherInfoLayout.removeView(courseSection);
                        }
                    }catch (JSONException e){
                        hasCourses = false;
                        otherInfoLayout.removeView(courseSection);
                        e.printStackTrace();
                    }
                    try {
                        // Every reference needs all five keys; one missing value throws and
                        // removes the whole reference section.
                        JSONArray referenceArray = userData.getJSONArray("user_reference_data");
                        if (referenceArray != null && referenceArray.length() > 0) {
                            ArrayList<ReferenceItem> items = new ArrayList<>();
                            for (int i = 0; i < referenceArray.length(); i++) {
                                JSONObject reference = new JSONObject();
                                reference = referenceArray.getJSONObject(i);
                                items.add(new ReferenceItem(i, reference.getString("reference_name"), reference.getString("reference_company"), reference.getString("reference_designation"), reference.getString("reference_phone"), reference.getString("reference_email")));
                            }
                            if (items.size() > 0) {
                                hasReferenceItems = true;
                            }
                            referenceAdapter = new ReferenceAdapter(CvPreview.this, items, 2);
                            referenceRecycler.setAdapter(referenceAdapter);
                        }else{
                            hasReferences = false;
                            otherInfoLayout.removeView(referenceSection);
                        }
                    }catch (JSONException e){
                        // The reference catch sets hasCourses to false, not hasReferences, and
                        // then removes the reference section.
                        hasCourses = false;
                        otherInfoLayout.removeView(referenceSection);
                        e.printStackTrace();
                    }
                    // The panel is hidden with INVISIBLE only when all four optional sections have
                    // entries. Education is not part of this test.
                    if(hasSkillItems && hasCourseItems && hasReferenceItems && hasExperienceItems){
                        addMoreLayout.setVisibility(View.INVISIBLE);
                    }
                    // Dismissing here, after every section has been handled, keeps the dialog over
                    // the screen until it is fully populated.
                    loadingDialog.endLoadingDialog();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // On a network error the dialog is closed and a fixed message is shown; the screen
                // keeps its empty layout, and nothing retries the request automatically.
                loadingDialog.endLoadingDialog();
                userInfo.toast(CvPreview.this, "\u09a8\u09c7\u099f\u0993\u09df\u09be\u09b0\u09cd\u0995\u09c7\u09b0 \u09b8\u09ae\u09b8\u09cd\u09af\u09be\u09b0 \u0995\u09be\u09b0\u09a8\u09c7 \u09a1\u09be\u099f\u09be \u09b2\u09cb\u09a1 \u09b9\u09df\u09a8\u09bf, \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8");
            }
        }, userInfo.getTempHeaders(this), jsonArray,session.getSERVER_ENDPOINT() + "rpc/get_user_data_for_cv");
    }

    /**
     * Saves the generated CV as a file named after the user, with spaces turned into underscores,
     * so "A B" gives "A_B_CV_Maker_CV.pdf". It uses cvPdfData, which is set only after generateCv
     * succeeds.
     */
    public void downloadPdf(){
        String fileName = fullName+" CV Maker CV.pdf";
        fileName = fileName.replaceAll(" ", "_");
        // Both storage permissions must be granted before HandlePDF is called. Otherwise a request
        // is made, and a grant re-enters this method through onRequestPermissionsResult.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            new HandlePDF(this, this).DownloadPdf(cvPdfData, fileName);
        } else {
            requestStoragePermission();
        }
    }

    /**
     * Builds a fresh bottom sheet on each call, replacing the bottomSheetDialog field, and offers
     * only the optional sections that are still empty.
     */
    public void showAddMorePopup(){
        bottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetStyle);
        bottomSheetDialog.setContentView(R.layout.cv_preview_add_more_popup);
        // Window size and a transparent background are set so the sheet spans the full width and
        // the popup layout's own background shows.
        bottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The behaviour settings come after show(). A non-hideable sheet that skips the collapsed
        // state and has a screen-height peek stays fully expanded until it is dismissed by close
        // or an outside tap.
        bottomSheetDialog.show();
        bottomSheetDialog.getBehavior().setHideable(false);
        bottomSheetDialog.setCanceledOnTouchOutside(true);
        bottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetDialog.getBehavior().setSkipCollapsed(true);
        int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        bottomSheetDialog.getBehavior().setPeekHeight(screenHeight);
        // These ids must exist in the popup layout; a missing one gives null, and the
        // setOnClickListener or setVisibility calls below would throw.
        RelativeLayout close = bottomSheetDialog.findViewById(R.id.close);
        RelativeLayout skills = bottomSheetDialog.findViewById(R.id.skill_add);
        RelativeLayout courseLayout = bottomSheetDialog.findViewById(R.id.course_certificate_add);
        RelativeLayout referenceLayout = bottomSheetDialog.findViewById(R.id.reference_add);
        RelativeLayout experienceLayout = bottomSheetDialog.findViewById(R.id.exp_add);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });
        // Sections that already have entries are hidden. Experience, skill and course use GONE,
        // which frees their space; the reference option uses INVISIBLE, which keeps it.
        if(hasExperienceItems){
            experienceLayout.setVisibility(View.GONE);
        }
        if(hasSkillItems){
            skills.setVisibility(View.GONE);
        }
        if(hasCourseItems){
            courseLayout.setVisibility(View.GONE);
        }
        if(hasReferenceItems){
            referenceLayout.setVisibility(View.INVISIBLE);
        }
        // Each option opens CvMaker at the same stage its edit icon uses. The sheet is not
        // dismissed first, and CLEAR_TOP may finish this activity, and the sheet with it.
        experienceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CvPreview.this, CvMaker.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("info", userInfo).putExtra("is_cv_upload_toast", true).putExtra("is_from_job_apply", isFromJobApply).putExtra("is_from_cv_preview", true).putExtra("stage", 2));
            }
        });

        skills.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CvPreview.this, CvMaker.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("info", userInfo).putExtra("is_cv_upload_toast", true).putExtra("is_from_job_apply", isFromJobApply).putExtra("is_from_cv_preview", true).putExtra("stage", 3));
            }
        });
        courseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CvPreview.this, CvMaker.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("info", userInfo).putExtra("is_cv_upload_toast", true).putExtra("is_from_job_apply", isFromJobApply).putExtra("is_from_cv_preview", true).putExtra("stage", 3));
            }
        });
        referenceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CvPreview.this, CvMaker.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("info", userInfo).putExtra("is_cv_upload_toast", true).putExtra("is_from_job_apply", isFromJobApply).putExtra("is_from_cv_preview", true).putExtra("stage", 4));
            }
        });

    }
    /**
     * Requests read and write storage together under code 123, which onRequestPermissionsResult
     * matches before it retries downloadPdf.
     */
    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
    }
}
