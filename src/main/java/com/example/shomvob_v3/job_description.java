/*
 * Shows one job posting and lets a signed-in user share it or apply for it. The job id comes
 * either in the passed user-info parcel or as the id query parameter of a Firebase dynamic link or
 * a plain intent URI. onCreate copies credentials from the session, then getDynamicLink resolves
 * any link and in every case hands on to loadDataForDeepLink. For a signed-out user that method
 * opens MainActivity; for a link launch it loads app settings, checks the installed version and
 * the token, and then starts getUserInfo and getJobInfo; otherwise it starts getJobInfo alone.
 * getJobInfo fills the views and the genderSp field that the apply button reads, and the shared
 * newUserInfo object carries the job id, title, tokens and profile between these callbacks and
 * into the next screen.
 */
package com.example.shomvob_v3;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class job_description extends AppCompatActivity {
    private TextView jobTittle;
    private TextView companyName;
    private TextView salaryRange;
    private TextView jobLocation;
    private TextView applyDeadline;
    private TextView jobVacancy;
    private TextView eduQul;
    private TextView experience;
    private TextView workDuty;
    private TextView share;
    private Button apply;
    private Button back;
    private ImageView companyLogo;
    private ApiCall apiCall;
    Session session;
    new_user_info newUserInfo;
    /**
     * Raw comma-separated location text from the job row; it stays empty until getJobInfo reads
     * job_locations.
     */
    String loc ="";
    /**
     * Application context captured in onCreate, only on the signed-in path, and later passed to
     * isApplied.
     */
    Context context;
    /**
     * Gender rule copied from the job's gender_specific_type. The apply handler accepts "male",
     * "female" or "both", so while this is still empty every apply tap is refused with a toast.
     */
    private String genderSp = "";
    /**
     * Pieces of loc cut at each comma; the location view still shows loc unsplit.
     */
    String[] locations;
    loadingDialog loader;
    int full = 0;
    /**
     * True when the session's user id is anything other than the text "null". It decides whether
     * the layout is inflated and whether loadDataForDeepLink loads data or leaves for
     * MainActivity.
     */
    boolean isLogIn = false;

    private EventManager manager;
    private FirebaseAnalytics mFirebaseAnalytics;
    AppEventsLogger logger;

    /**
     * Sets up the screen for both launch paths and then waits for getDynamicLink's asynchronous
     * callback, which drives the rest of the loading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loader = new loadingDialog(job_description.this);
        // The dialog stays up through the network calls and is closed by the job response, an
        // error callback or a redirect; loadingDialog also dismisses it by itself after five
        // seconds.
        loader.startLoadingDialog();
        session = new Session(this);

        // With no parcel this is null and is replaced by an empty new_user_info, so later calls
        // still have an object to fill.
        newUserInfo = getIntent().getParcelableExtra("info");
        manager = new EventManager(job_description.this);
        apiCall = new ApiCall(this);

        if(newUserInfo == null){
            newUserInfo  = new new_user_info();
        }

        // The comparison is against the text "null", not a null reference. Any other id counts as
        // signed in, and its tokens are copied into newUserInfo for the requests that follow.
        if(!session.getUSER_ID().equals("null")){
            isLogIn = true;
            newUserInfo.setUser_id(session.getUSER_ID());
            newUserInfo.setAccess_token(session.getACCESS_TOKEN());
            newUserInfo.setMobile(session.getMOBILE());
            newUserInfo.setRefreshToken(session.getREFRESH_TOKEN());
        }
        else {
            // Signed out, the link is still resolved, but loadDataForDeepLink will only forward
            // newUserInfo to MainActivity.
            getDynamicLink();
        }

        // Only signed-in users get the layout. On the signed-out path no view is bound, so nothing
        // may write to the views before the redirect.
        if (isLogIn) {
            setContentView(R.layout.activity_job_description);
            companyLogo = findViewById(R.id.company_logo);
            jobTittle = findViewById(R.id.job_tittle);
            companyName = findViewById(R.id.company_name);
            salaryRange = findViewById(R.id.salary_range);
            jobLocation = findViewById(R.id.job_loaction);
            applyDeadline = findViewById(R.id.apply_deadline);
            jobVacancy = findViewById(R.id.job_vacancy);
            eduQul = findViewById(R.id.edu_qul);
            experience = findViewById(R.id.experience);
            workDuty = findViewById(R.id.work);
            apply = findViewById(R.id.apply);
            back = findViewById(R.id.back);
            share = findViewById(R.id.share);
            context = getApplicationContext();
            // Called after the views are bound, so the asynchronous callback that ends in
            // getJobInfo always finds them in place.
            getDynamicLink();

            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    newUserInfo.setDeepLink("");
                    onBackPressed();
                }
            });

            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createLink();
                }
            });

            apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For "male" and "female" jobs the user's stored gender must equal the
                    // matching Bengali label, and "both" admits everyone. For example, genderSp
                    // "female" with a male profile falls to the toast naming "female".
                    if((genderSp.equals("male") && newUserInfo.getGender().equals("পুরুষ"))
                            || (genderSp.equals("female") && newUserInfo.getGender().equals("মহিলা"))
                            || genderSp.equals("both")
                    ){
                        // A profile that getUserInfo marked complete goes straight to JobApply1
                        // with the shared parcel.
                        if (newUserInfo.getIsProfileCompleted() == 1 ) {
                            Log.i("On apply","apply check: in if condition");
                            Intent intent = new Intent(job_description.this, JobApply1.class);
                            intent.putExtra("info", newUserInfo);
                            startActivity(intent);
                        } else if(newUserInfo.getName().isEmpty() || newUserInfo.getName().equals(null) || newUserInfo.getDate_of_birth().isEmpty() || newUserInfo.getEdu_qul()<=0 || newUserInfo.getDate_of_birth().equals(null) || newUserInfo.getJob_find_div() <= 0 || newUserInfo.getJob_find_area() <= 0 ||newUserInfo.getProfile_pic().isEmpty() || newUserInfo.getProfile_pic().equals(null) || newUserInfo.getProfile_pic().equals("0") || newUserInfo.getWorkTypeId()<=0 || newUserInfo.getWork_experience() <=0 ){
                            newUserInfo.setIsFromApplyJob(1);
                            Intent intent = new Intent(job_description.this, EditProfile.class);
                            intent.putExtra("info", newUserInfo);
                            startActivity(intent);
                        }else{
                            Log.i("On apply","apply check: in else if condition");
                            Bundle applyParams = new Bundle();
                            applyParams.putString("USER_ID", newUserInfo.getUser_id());
                            applyParams.putString("JOB_ID", Integer.toString(newUserInfo.getSelectedJobId()));
                            manager.saveEvent("job_apply", applyParams);

                            Intent intent = new Intent(job_description.this, JobApply1.class);
                            intent.putExtra("info", newUserInfo);
                            startActivity(intent);
                        }
                    }else{
                        newUserInfo.toast(job_description.this, "You can not apply this job. Its only for "+genderSp);
                    }
                }
            });
        }
    }

    /**
     * Builds a share link for the selected job. A long link carrying the job id as its id
     * parameter, the same parameter getDynamicLink later parses, is shortened through Firebase
     * Dynamic Links with Android parameters, analytics tags and a preview titled with the job
     * title that getJobInfo stored. On success the short link is offered as plain text through the
     * system chooser; on failure only the stack trace is printed and the tap shows nothing.
     */
    public void createLink(){
        String link = "https://app.jobportal.example/single_job_description?id=" + newUserInfo.getSelectedJobId();

        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(link))
                .setDomainUriPrefix("https://link.jobportal.example")
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.jobportal.app")
                        .setMinimumVersion(152)
                        .build()
                )
                .setGoogleAnalyticsParameters(new DynamicLink.GoogleAnalyticsParameters.Builder()
                        .setSource("app")
                        .setMedium("android_app")
                        .setCampaign("user_generated")
                        .build()
                )
                .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                        .setTitle(newUserInfo.getJobTitle())
                        .setDescription("")
                        .setImageUrl(Uri.parse("https://media.jobportal.example/storage/v1/object/public/jobportal-sharing/Share-UI.png"))
                        .build()
                ).buildShortDynamicLink()
                .addOnSuccessListener(new OnSuccessListener<ShortDynamicLink>() {
                    @Override
                    public void onSuccess(ShortDynamicLink shortDynamicLink) {
                        Uri shortLink = shortDynamicLink.getShortLink();
                        String shareMessage = shortLink.toString();

                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "Download this App");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                        startActivity(Intent.createChooser(sendIntent, "Share Job"));
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Decides what happens once any link is resolved. Signed-out users go to MainActivity in a new
     * task that clears this one. Signed-in users with a non-empty deep link first go through app
     * settings, the version check and the token check. Without a deep link only getJobInfo runs,
     * so the apply checks use the profile fields the passed parcel already held.
     */
    private void loadDataForDeepLink(){
        if(!isLogIn){
            loader.endLoadingDialog();
            Intent intent = new Intent(job_description.this, MainActivity.class);
            // NEW_TASK together with CLEAR_TASK removes this activity and everything below it, so
            // Back cannot return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent.putExtra("info", newUserInfo));
            finish();
        }
        else{
            if(!newUserInfo.getDeepLink().equals("")) {
                // The settings response copies the endpoints and auth token into newUserInfo
                // before getUserInfo or getJobInfo are started.
                newUserInfo.getAppSettingsData(new new_user_info.VolleyRequestListenerAppSettings() {

                    @Override
                    public void onError(VolleyError error) {
                        System.out.println(error);
                        newUserInfo.toast(job_description.this, "নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
                        loader.endLoadingDialog();
                    }

                    @Override
                    public void onResponseAS(HashMap config) {
                        ArrayList<Integer> activeVersion = new ArrayList<>();
                        try {
                            // If any key is missing, the remaining assignments are skipped. If
                            // that happens before valid_app_versions is read, activeVersion stays
                            // empty; if only that key is missing, it is null. Either way the
                            // version check below fails.
                            newUserInfo.setServerEndPoint(config.get("app_endpoint").toString());
                            newUserInfo.setAuthEndPoint(config.get("auth_endpoint").toString());
                            newUserInfo.setAuthToken(config.get("auth_token").toString());
                            newUserInfo.setPublicDataUrl(config.get("public_data").toString());
                            activeVersion = (ArrayList<Integer>) config.get("valid_app_versions");
                        }catch (Exception e){
                        }

                        Context context = getApplicationContext();
                        // If the package lookup fails, version stays 0 and passes only when the
                        // server list contains 0.
                        int version = 0;
                        try {
                            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                            version = pinfo.versionCode;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        // The installed versionCode is boxed and searched in the server list. For
                        // example, a list [7, 8] lets versionCode 8 through and sends 6 to
                        // force_update in a fresh task.
                        if(activeVersion == null || !activeVersion.contains(version)){
                            loader.endLoadingDialog();
                            Intent intent = new Intent(job_description.this, force_update.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent.putExtra("info", newUserInfo));
                            finish();
                        }else {
                            if(!isLogIn){
                                loader.endLoadingDialog();
                                Intent intent = new Intent(job_description.this, MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent.putExtra("info", newUserInfo));
                                finish();
                            }
                            else{
                                // With a valid token both loads start at once; neither waits for
                                // the other, and either may finish first.
                                if(newUserInfo.isTokenValid(job_description.this)){
                                    getUserInfo();
                                    getJobInfo();
                                }else {
                                    // With an expired token a refresh is requested first, and the
                                    // loads wait for its response.
                                    newUserInfo.getNewToken(new new_user_info.VolleyRequestListenerToken() {
                                        @Override
                                        public void onError(VolleyError error) {
                                            System.out.println(error);
                                            // If the refresh fails, the stored session is removed
                                            // and the user restarts at MainActivity in a cleared
                                            // task.
                                            session.removeSession();
                                            Intent intent = new Intent(job_description.this, MainActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                            finish();
                                        }

                                        @Override
                                        public void onResponsetoken(JSONObject response) {
                                            String access_token = "";
                                            String refreshToken = "";
                                            int expires_in = 0;
                                            // The fields are read in order, and a missing one
                                            // leaves itself and the later ones at their defaults.
                                            // For example, no expires_in gives 0 and an empty
                                            // refresh token, and those defaults are still saved
                                            // below.
                                            try {
                                                access_token = response.getString("access_token");
                                                expires_in = response.getInt("expires_in");
                                                refreshToken = response.getString("refresh_token");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            newUserInfo.setAccess_token(access_token);
                                            newUserInfo.setExpires_in(expires_in);
                                            newUserInfo.setRefreshToken(refreshToken);
                                            // Saving the tokens to the session as well as to
                                            // newUserInfo keeps both holders in step before the
                                            // loads start.
                                            session.setACCESS_TOKEN(access_token, refreshToken, expires_in);

                                            getUserInfo();
                                            getJobInfo();
                                        }
                                    }, getApplicationContext());
                                }
                            }
                        }
                    }
                }, getApplicationContext());
            }else{
                // With no deep link, the selected job id is whatever the parcel held, and the job
                // is fetched without the settings, version or token steps.
                getJobInfo();
            }
        }
    }

    /**
     * Loads the selected job row and fills the screen. It clears the deep link, records a
     * job_details_view event, then requests job_listing filtered to the selected id. From the
     * first row it fills the views, keeps the title, company name and logo on newUserInfo for
     * sharing and applying, and sets genderSp. It then starts three independent requests: the
     * education label, the experience label and whether the user already applied.
     */
    private void getJobInfo(){
        newUserInfo.setDeepLink("");
        Bundle jobParams = new Bundle();
        jobParams.putString("USER_ID", newUserInfo.getUser_id());
        jobParams.putString("JOB_ID", Integer.toString(newUserInfo.getSelectedJobId()));
        manager.saveEvent("job_details_view", jobParams);

        apiCall.getRequest(new ApiCall.GetListener() {
            @Override
            public void onResponse(JSONArray response) {
                // An empty array leaves job as an empty object. Every read below then falls back
                // to its default and the screen shows blanks instead of stopping.
                JSONObject job = new JSONObject();
                try {
                    job = response.getJSONObject(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The dialog closes as soon as the row arrives, before the follow-up lookups
                // finish.
                loader.endLoadingDialog();
                try {
                    job.getInt("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String tittle = "";
                try {
                    tittle = job.getString("job_title");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Also kept on newUserInfo, where createLink reads it for the link preview.
                newUserInfo.setJobTitle(tittle);
                jobTittle.setText(tittle);
                String jobDc = "";
                try {
                    jobDc = job.getString("job_description");
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // From API 24 the flag-taking Html.fromHtml is used in compact mode; older
                // releases get the one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    workDuty.setText(Html.fromHtml(jobDc, Html.FROM_HTML_MODE_COMPACT));
                } else {
                    workDuty.setText(Html.fromHtml(jobDc));
                }

                String salary = "";
                try {
                    salary = job.getString("salary_range");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                salaryRange.setText(salary + "");
                String noOfRecruits = "";
                try {
                    noOfRecruits = job.getString("total_recruits");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jobVacancy.setText(noOfRecruits);
                try {
                    loc = job.getString("job_locations");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Pieces keep their spaces, so "A, B" gives "A" and " B", and an empty loc yields
                // one empty entry.
                locations = loc.split(",");
                jobLocation.setText(loc);
                String applyDl = null;
                try {
                    applyDl = job.getString("application_deadline");

                    // The deadline is parsed as a UTC calendar date and printed in Asia/Dhaka
                    // time. Midnight UTC is 06:00 there, so the day stays the same and only the
                    // field order changes, from yyyy-MM-dd to dd/MM/yyyy.
                    SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat targetFormat = new SimpleDateFormat("dd/MM/yyyy");
                    sourceFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    targetFormat.setTimeZone(TimeZone.getTimeZone("Asia/Dhaka"));
                    // If the field is missing or does not parse, the deadline view keeps whatever
                    // text it had.
                    try {
                        applyDl = targetFormat.format(sourceFormat.parse(applyDl));
                        applyDeadline.setText(applyDl);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Missing education or work_experience ids stay 0 and are still used in the
                // lookups below as id=eq.0.
                int eduId = 0;
                try {
                    eduId = job.getInt("education");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int expId = 0;
                try {
                    expId = job.getInt("work_experience");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String company_name = "";
                try {
                    company_name = job.getString("company_name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // Overwritten only when the field exists; otherwise genderSp keeps its earlier
                    // value, which is empty on first load.
                    genderSp = job.getString("gender_specific_type");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                companyName.setText(company_name);
                newUserInfo.setCompanyName(company_name);
                String company_logo = "";
                try {
                    company_logo = job.getString("company_logo");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Stored even when empty. Only a non-empty URL is handed to Picasso, which loads
                // it into the logo view asynchronously.
                newUserInfo.setCompanyLogo(company_logo);
                if (!company_logo.isEmpty()) {
                    Picasso.get().load(company_logo).into(companyLogo);
                }

                jobLocation.setText(loc);

                // Looks up the education label by id. An error, or a response without a first row,
                // leaves eduQul unchanged, because neither path shows anything.
                apiCall.getRequest(new ApiCall.GetListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {

                            eduQul.setText(response.getJSONObject(0).getString("education"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(VolleyError error) {

                    }
                }, newUserInfo.getTempHeaders(job_description.this), session.getSERVER_ENDPOINT()+"education?id=eq." + eduId + "&select=*");

                // Same pattern for the experience label; this request and the education request
                // may complete in either order.
                apiCall.getRequest(new ApiCall.GetListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            experience.setText(response.getJSONObject(0).getString("work_experience"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {

                    }
                }, newUserInfo.getTempHeaders(job_description.this), session.getSERVER_ENDPOINT()+"work_experience?id=eq." + expId + "&select=*");
                // If the user has not applied, the button is enabled; otherwise its label is
                // replaced with the applied text and its enabled state is left as it was. An error
                // is only printed.
                newUserInfo.isApplied( new new_user_info.VolleyRequestListenerIsValid() {

                    @Override
                    public void onError(VolleyError error) {
                        System.out.println(error);
                    }

                    @Override
                    public void onResponse(boolean isApplied) {
                        if(!isApplied){
                            apply.setEnabled(true);
                        }else{
                            apply.setText("আবেদন করা হয়েছে");
                        }
                    }
                }, context);
            }

            // If the job row fails to load, a toast is shown and the dialog closes. The views stay
            // empty and genderSp stays unset, so apply is refused.
            @Override
            public void onError(VolleyError error) {
                newUserInfo.toast(job_description.this, "নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
                loader.endLoadingDialog();
            }
        }, newUserInfo.getTempHeaders(this), session.getSERVER_ENDPOINT()+"job_listing?id=eq."+newUserInfo.getSelectedJobId()+"&select=*");
    }

    /**
     * Reloads the signed-in user's profile into newUserInfo for the apply checks. It runs
     * alongside getJobInfo, so a tap on apply before this response arrives sees the values
     * newUserInfo held before. Its error path also closes the shared loading dialog.
     */
    public void getUserInfo(){
        newUserInfo.getOldUserInfo(new new_user_info.VolleyRequestListenerSignUP() {
            @Override
            public void onError(VolleyError error) {
                System.out.println(error);
                newUserInfo.toast(job_description.this, "নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
                loader.endLoadingDialog();
            }

            @Override
            public void onResponse(JSONObject response) {
                // One try covers every field, so the first missing or mistyped one stops the rest.
                // For example, a missing CV key leaves education, location, email, photo,
                // experience and the completion flag as they were.
                try {
                    newUserInfo.setName(response.getString("full_name"));
                    newUserInfo.setGender(response.getString("gender"));
                    String DoB = response.getString("date_of_birth");
                    // Both formats use the device time zone, so the day is kept while the order
                    // changes; an unparseable value leaves the previous birth date in place.
                    SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat targetFormat = new SimpleDateFormat("dd/MM/yyyy");
                    try {
                        String date = targetFormat.format(sourceFormat.parse(DoB));
                        newUserInfo.setDate_of_birth(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    newUserInfo.setCv(response.getString("CV"));

                    newUserInfo.setEdu_qul(response.getInt("education"));
                    newUserInfo.setJob_find_div(response.getInt("division"));
                    newUserInfo.setJob_find_area(response.getInt("district"));
                    newUserInfo.setEmail(response.getString("email"));
                    newUserInfo.setProfile_pic(response.getString("profile_photo"));
                    newUserInfo.setNid(response.getString("nid_number"));
                    newUserInfo.setWork_experience(response.getInt("work_experience"));
                    newUserInfo.setWorkTypeId(response.getInt("job_type"));
                    newUserInfo.setUniSelectedId(response.getInt("university_id"));

                    // true becomes 1, which the first apply branch reads; false becomes 0.
                    boolean isCompleted = response.getBoolean("is_completed");

                    if (isCompleted == true) {
                        newUserInfo.setIsProfileCompleted(1);
                    } else {
                        newUserInfo.setIsProfileCompleted(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, this);

    }

    /**
     * Works out how the activity was opened, and every path, including failure, ends in
     * loadDataForDeepLink. A Firebase dynamic link comes first: its UTM bundle and URL are logged
     * through newUserInfo, the URL becomes the deep link and its id parameter becomes the selected
     * job. If there is none, the intent's data URI is used the same way without logging; with
     * neither, the parcel's job id is kept.
     */
    private void getDynamicLink(){
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent()).addOnSuccessListener(new OnSuccessListener<PendingDynamicLinkData>() {
            @Override
            public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                Bundle utm = new Bundle();
                if(pendingDynamicLinkData != null){
                    utm = pendingDynamicLinkData.getUtmParameters();

                    Uri deepLink = pendingDynamicLinkData.getLink();
                    newUserInfo.visitedLinkData(job_description.this, deepLink.toString(), utm);
                    newUserInfo.logForDynamicLink("Job Description", deepLink.toString(), utm);

                    newUserInfo.setDeepLink(deepLink.toString());
                    // the job id is the link's "id" parameter: "...?id=42" gives 42, and a link
                    // without a number there opens job 0.
                    int id = 0;
                    try {
                        id = Integer.parseInt(deepLink.getQueryParameter("id"));
                    } catch (NumberFormatException e) {
                    }
                    newUserInfo.setSelectedJobId(id);

                    loadDataForDeepLink();
                }else if(getIntent().getData() != null) {
                    Uri deepLink = getIntent().getData();
                    newUserInfo.setDeepLink(deepLink.toString());
                    int id = 0;
                    try {
                        id = Integer.parseInt(deepLink.getQueryParameter("id"));
                    } catch (NumberFormatException e) {
                    }

                    newUserInfo.setSelectedJobId(id);

                    loadDataForDeepLink();
                }
                else loadDataForDeepLink();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                loadDataForDeepLink();
            }
        });
    }
}
