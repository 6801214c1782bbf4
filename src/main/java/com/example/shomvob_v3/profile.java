/*
 * Shows the logged-in user's profile and sends logged-out visitors on to MainActivity. onCreate
 * fills the shared newUserInfo from the intent and Session. getDynamicLink then turns any Firebase
 * dynamic link or intent URI into a deep link, and every outcome of that lookup ends in
 * loadDataForDeepLink. For a logged-in user that step may fetch app settings, check the allowed
 * version list and refresh the access token before calling getUserInfo. getUserInfo's response
 * fills newUserInfo, and loadProfileData then writes it to the views and starts the picture, CV
 * and lookup requests.
 */
package com.example.shomvob_v3;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every callback below reads and writes the same newUserInfo object, so a response that arrives
 * later overwrites fields set by an earlier one.
 */
public class profile extends AppCompatActivity {

    Button back;
    /**
     * Replaced in onCreate by the parcelable "info" extra when one is present. The same object is
     * handed on as "info" to EditProfile, home, MainActivity and force_update.
     */
    new_user_info newUserInfo = null;

    TextView name;
    TextView mobile;
    TextView email;
    TextView dateOfBirth;
    TextView eduQul;
    TextView subject;
    TextView location;
    TextView cv;
    TextView nid;
    TextView logout;
    TextView edit;
    Session session;
    ImageView profile_img;
    TextView workExp,referLink,referCount;
    EventManager manager;
    private FirebaseAnalytics mFirebaseAnalytics;
    LinearLayout referCount1;

    /**
     * Stays empty until the response in getStorageUrlPdf sets it. A click on cv before then builds
     * the download request from this empty string.
     */
    String cvDownloadUrl = "";

    /**
     * Set only in onCreate. It decides whether the layout is inflated and which branch
     * loadDataForDeepLink takes.
     */
    boolean isLogIn = false;

    /**
     * Opened at the top of onCreate and closed by loadProfileData, by the logged-out path, or by
     * the error callbacks of the settings and user-info requests.
     */
    loadingDialog loader;

    Button sendRefer;


    private int tried = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loader = new loadingDialog(this);
        // Shown before the login check so it covers the time until getUserInfo's data reaches the
        // screen. The logged-out branch below closes it at once.
        loader.startLoadingDialog();
        session = new Session(this);
        newUserInfo = getIntent().getParcelableExtra("info");
        // Opened from the your_profile link there is no "info" extra: a fresh object is used.
        if (newUserInfo == null) newUserInfo = new new_user_info();
        manager = new EventManager(this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);



        // The session marks a logged-out user with the literal string "null", not a Java null. Any
        // other value counts as logged in.
        if (!session.getUSER_ID().equals("null")) {
            isLogIn = true;
            // Session values replace whatever the passed object held, so the requests below use
            // the stored user id, access token and refresh token.
            newUserInfo.setUser_id(session.getUSER_ID());
            newUserInfo.setAccess_token(session.getACCESS_TOKEN());

            newUserInfo.setMobile(session.getMOBILE());
            newUserInfo.setRefreshToken(session.getREFRESH_TOKEN());
        }
        else{
            // No layout is set for a logged-out user. getDynamicLink still runs so that
            // loadDataForDeepLink can pass any deep link on to MainActivity inside newUserInfo.
            loader.endLoadingDialog();
            getDynamicLink();
        }






        if (isLogIn) {
            // Views are bound only on this branch. loadProfileData and the storage callbacks that
            // write to them are reached only through the logged-in branch of loadDataForDeepLink,
            // so they never meet unbound views.
            setContentView(R.layout.activity_profile);
            name = findViewById(R.id.name);
            mobile = findViewById(R.id.mobile);
            email = findViewById(R.id.email);
            dateOfBirth = findViewById(R.id.date_of_birth);
            eduQul = findViewById(R.id.edu_qul);
            subject = findViewById(R.id.subject);
            location = findViewById(R.id.location);
            cv = findViewById(R.id.cv_profile);
            nid = findViewById(R.id.nid);
            logout = findViewById(R.id.logout);
            edit = findViewById(R.id.edit);
            profile_img = findViewById(R.id.profile_img);
            workExp = findViewById(R.id.workexp);
            subject = findViewById(R.id.sub_div);
            referLink = findViewById(R.id.ref_link);
            referCount1 = findViewById(R.id.refer_count1);

            back = findViewById(R.id.back);
            sendRefer = findViewById(R.id.send_ref_code);
            referCount = findViewById(R.id.refer_count);

            // Called after the views are bound because its success path ends in loadProfileData,
            // which writes to them.
            getDynamicLink();

            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The session is cleared before the event is logged. The user id for the event
                    // comes from newUserInfo, which still holds the value copied from the session
                    // in onCreate.
                    session.removeSession();


                    Bundle params = new Bundle();
                    params.putString("USER_ID", newUserInfo.getUser_id());


                    manager.saveEvent("Logout", params);


                    Intent intent = new Intent(profile.this, MainActivity.class);
                    // Clearing the task removes this screen and anything below it, so Back from
                    // MainActivity cannot return to the profile after logout.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            });


            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // EditProfile receives the whole current newUserInfo as the "info" parcelable,
                    // including tokens and any text fields filled by the lookups.
                    startActivity(new Intent(profile.this, EditProfile.class).putExtra("info", newUserInfo));



                }
            });

            sendRefer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shares the text currently shown in referLink as plain text, through a system
                    // chooser.
                    Intent intent=new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    String subject = referLink.getText().toString();
                    String body = "Download this App";
                    intent.putExtra(Intent.EXTRA_TEXT,body);
                    intent.putExtra(Intent.EXTRA_TEXT,subject);
                    startActivity(Intent.createChooser(intent,"Share Referral Link"));
                }
            });




        }


    }
    /**
     * Routes the screen once the deep link is known. A logged-out user goes to MainActivity
     * carrying newUserInfo. A logged-in user with a deep link passes through the app-settings and
     * version check first. One without a link goes straight to getUserInfo.
     */
    private void loadDataForDeepLink() {

        if (!isLogIn)
        {
            loader.endLoadingDialog();
            Intent intent = new Intent(profile.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The deep link stored by getDynamicLink travels inside the "info" extra, so
            // MainActivity receives it.
            startActivity(intent.putExtra("info", newUserInfo));
            finish();


        }
        else {
            // Only a non-empty deep link triggers the app-settings request. With an empty link the
            // version check and token check below are skipped and only getUserInfo runs.
            if (!newUserInfo.getDeepLink().equals("")) {
                newUserInfo.getAppSettingsData(new new_user_info.VolleyRequestListenerAppSettings() {
                    @Override
                    public void onError(VolleyError error) {
                        System.out.println(error);
                        // A network failure leaves the user on this screen with only the toast. No
                        // retry is made.
                        newUserInfo.toast(profile.this, "নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
                        loader.endLoadingDialog();
                    }

                    @Override
                    public void onResponseAS(HashMap<String, Object> response) {
                        ArrayList<Integer> version = new ArrayList<>();
                        // If any other key is missing, the exception skips the rest of this block
                        // and version stays empty; without valid_app_versions it is null. Either
                        // sends the user to force_update below.
                        try {
                            newUserInfo.setServerEndPoint(response.get("app_endpoint").toString());
                            newUserInfo.setAuthEndPoint(response.get("auth_endpoint").toString());
                            newUserInfo.setAuthToken(response.get("auth_token").toString());
                            newUserInfo.setPublicDataUrl(response.get("public_data").toString());
                            newUserInfo.setAuthToken(response.get("auth_token").toString());
                            version = (ArrayList<Integer>) response.get("valid_app_versions");
                        }
                        catch (Exception e){

                        }
                        Context context = getApplicationContext();
                        // Stays 0 if the package lookup fails. The check below then passes only
                        // when the server list contains 0.
                        int versionCode = 0;
                        try {
                            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        // Only installed version codes listed in valid_app_versions may continue.
                        // Any other code, or an empty or missing list, goes to force_update with
                        // the task cleared.
                        if (version == null || !version.contains(versionCode)) {
                            Intent intent = new Intent(profile.this, force_update.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent.putExtra("info", newUserInfo));
                            finish();
                        }
                        else {

                            if (!isLogIn)
                            {
                                new Intent(profile.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                finish();


                            }
                            else {
                                // A false result from isTokenValid triggers a token refresh
                                // before getUserInfo. A true result calls getUserInfo directly.
                                if (!newUserInfo.isTokenValid(profile.this))
                                {
                                    // The refresh runs before getUserInfo so that request is sent
                                    // with the new access token.
                                    newUserInfo.getNewToken(new new_user_info.VolleyRequestListenerToken() {
                                        @Override
                                        public void onError(VolleyError error) {
                                            System.out.println(error);
                                            // A failed refresh ends the session and sends the user
                                            // to MainActivity as logged out, with the task
                                            // cleared.
                                            session.removeSession();
                                            Intent intent = new Intent(profile.this, MainActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                            finish();
                                        }

                                        @Override
                                        public void onResponsetoken(JSONObject response) {
                                            // These defaults are what get stored if parsing stops
                                            // early. For example, if access_token parses but
                                            // expires_in is missing, the token is kept, expires_in
                                            // is 0 and refresh_token is "".
                                            String access_token = "";
                                            int expires_in = 0;
                                            String refresh_token = "";
                                            try {
                                                access_token = response.getString("access_token");
                                                expires_in = response.getInt("expires_in");
                                                refresh_token = response.getString("refresh_token");
                                            } catch (JSONException e) {
                                                e.printStackTrace();

                                            }

                                            newUserInfo.setAccess_token(access_token);
                                            newUserInfo.setExpires_in(expires_in);
                                            newUserInfo.setRefreshToken(refresh_token);
                                            // Writing to the session as well keeps the new tokens
                                            // for later launches, because onCreate reads them from
                                            // the session.
                                            session.setACCESS_TOKEN(access_token, refresh_token, expires_in);
                                            getUserInfo();
                                        }
                                    }, getApplicationContext());

                                }
                                else {
                                    getUserInfo();
                                }
                            }


                        }
                    }
                }, getApplicationContext());
            } else {

                getUserInfo();
            }
        }


    }

    /**
     * Writes the fetched profile to the views and starts the follow-up requests. The lookups for
     * education, experience and university names, and the storage URL requests, each fill their
     * own view when their response arrives.
     */
    private void loadProfileData(int i) {
        // Clearing the deep link means a later pass through loadDataForDeepLink goes straight to
        // getUserInfo instead of fetching app settings again.
        newUserInfo.setDeepLink("");
        Bundle params = new Bundle();
        params.putString("USER_ID", newUserInfo.getUser_id());
        manager.saveEvent("view_profile", params);

        if (newUserInfo == null) {
            newUserInfo = new new_user_info();
        }
        name.setText(newUserInfo.getName());
        mobile.setText(newUserInfo.getMobile());

        // getUserInfo stores email with getString, which turns a JSON null into the text "null".
        // That value is treated as absent, and the view keeps its layout text. The NID check below
        // works the same way.
        if (!newUserInfo.getEmail().equals("null")) {

            email.setText(newUserInfo.getEmail());
        }

        dateOfBirth.setText(newUserInfo.getDate_of_birth());
        if (!newUserInfo.getNid().equals("null")) {

            nid.setText(newUserInfo.getNid());
        }
        // Cached text is used when present. Otherwise the name is fetched from the numeric id that
        // getUserInfo stored.
        if (!newUserInfo.getEdu_qul_txt().equals("null") && !newUserInfo.getEdu_qul_txt().isEmpty()) {
            eduQul.setText(newUserInfo.getEdu_qul_txt());
        } else {
            newUserInfo.getEdu(new new_user_info.VolleyRequestListener1() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        newUserInfo.setEdu_qul_txt(response.getString("education"));
                        eduQul.setText(newUserInfo.getEdu_qul_txt());


                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }

                // A failed education lookup leaves eduQul showing its layout text.
                @Override
                public void onError(VolleyError error) {

                }
            }, getApplicationContext(), newUserInfo.getEdu_qul());
        }
        // A work experience id of 0 means none is set, so no lookup is made and workExp keeps its
        // layout text.
        if (newUserInfo.getWork_experience() != 0) {


            newUserInfo.getExperience(new new_user_info.VolleyRequestListener1() {
                @Override
                public void onError(VolleyError error) {
                    System.out.println(error);
                }

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        newUserInfo.setWork_experience_txt(response.getString("work_experience"));
                        workExp.setText(newUserInfo.getWork_experience_txt());
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
            }, this, newUserInfo.getWork_experience());

        }
        // Only a positive university id is looked up. For 0 or a negative id the cached name is
        // cleared.
        if (newUserInfo.getUniSelectedId() > 0) {
                    newUserInfo.getUni(new new_user_info.VolleyRequestListener1() {
                        @Override
                        public void onError(VolleyError error) {
                            System.out.println(error);
                        }

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                newUserInfo.setUniSelectedtxt(response.getString("university_name_bn"));
                                subject.setText(response.getString("university_name_bn"));
                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                        }
                    }, this, newUserInfo.getUniSelectedId());

        }
        else {
            newUserInfo.setUniSelectedtxt("");
        }
        // "1" marks an uploaded CV. Only then is its download URL requested, which also enables
        // the cv view.
        if (newUserInfo.getCv().equals("1"))
        {
            getStorageUrlPdf();
        }
        // Either "1" or "ok" counts as an uploaded picture.
        if (newUserInfo.getProfile_pic().equals("1") || newUserInfo.getProfile_pic().equals("ok"))

        {
            getStorageUrl();
        }

        // Closed here, before the requests above finish. Their responses fill the views later.
        loader.endLoadingDialog();
        cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the CV flag again at click time, so a profile without a CV ignores
                // clicks.
                if (newUserInfo.getCv().equals("1")) {
                    Uri uri = Uri.parse(cvDownloadUrl); // Assuming cvDownloadUrl contains the link to the PDF file

                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    request.setTitle("cv.pdf");
                    request.setMimeType("application/pdf");
                    request.allowScanningByMediaScanner();
                    request.setAllowedOverMetered(true);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    // Saves into the public Downloads folder as cv.pdf, and a notification shows
                    // when the download completes.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "cv.pdf");

                    DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    dm.enqueue(request);

                }
            }
        });


        // This requests the profile image whatever getProfile_pic returned. When isTokenValid
        // returns false, it refreshes the token first.
        if (newUserInfo.isTokenValid(profile.this)) {
            getStorageUrl();
        }
        else {
            // A failed refresh here is ignored, so the picture is simply not shown.
            newUserInfo.getNewToken(new new_user_info.VolleyRequestListenerToken() {
                @Override
                public void onResponsetoken(JSONObject response) {
                    String access_token = "";
                    int expires_in = 0;
                    String refresh_token = "";
                    try {
                        access_token = response.getString("access_token");
                        expires_in = response.getInt("expires_in");
                        refresh_token = response.getString("refresh_token");
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                    System.out.println("New Token for picture");
                    newUserInfo.setAccess_token(access_token);
                    newUserInfo.setExpires_in(expires_in);
                    newUserInfo.setRefreshToken(refresh_token);
                    session.setACCESS_TOKEN(access_token, refresh_token, expires_in);
                    getStorageUrl();
                }

                @Override
                public void onError(VolleyError error) {

                }
            }, profile.this);
            loader.endLoadingDialog();
        }
    }
    /**
     * Asks new_user_info for the storage path of the user's profile image and loads it into
     * profile_img with Picasso.
     */
    public void getStorageUrl() {
        newUserInfo.getFileUrl(new new_user_info.VolleyRequestListenerStorageFileUrl() {
            @Override
            public void onError(VolleyError error) {
                System.out.println(error);
            }

            @Override
            public void onResponseurl(String url) {
                System.out.println(url);
                // The server URL, "storage/v1" and the returned path are joined directly. For
                // example, a returned path "/a/b" gives SERVER_URL followed by "storage/v1/a/b".
                String picture = BuildConfig.SERVER_URL + "storage/v1" + url;
                // An empty path means no stored image, so profile_img keeps its current drawable.
                if (!url.isEmpty()) {
                    Picasso.get().load(picture).into(profile_img);
                }

            }
        }, this, "/profile/profile_image.jpg");

    }
    @Override
    public void onBackPressed() {
        // super finishes this activity. home is then started with a cleared task, so Back never
        // reveals a screen that was under the profile.
        super.onBackPressed();
                startActivity(new Intent(profile.this, home.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("info", newUserInfo));
    }
    /**
     * Asks for the storage path of the user's CV PDF and keeps the full URL for the cv click
     * handler.
     */
    public void getStorageUrlPdf() {
        newUserInfo.getFileUrl(new new_user_info.VolleyRequestListenerStorageFileUrl() {
            @Override
            public void onError(VolleyError error) {
                System.out.println(error);
            }

            @Override
            public void onResponseurl(String url) {
                System.out.println(url);


                // Set even when the path is empty, but the view is relabelled and enabled only
                // when a path came back.
                cvDownloadUrl = BuildConfig.SERVER_URL + "storage/v1" + url;
                if (!url.isEmpty()) {
                    cv.setText("cv.pdf");
                    cv.setEnabled(true);
                }

            }
        }, this, "/cv/cv.pdf");

    }


    /**
     * Loads the user's stored profile through getOldUserInfo. It copies each field into
     * newUserInfo, then calls loadProfileData to show the result.
     */
    public void getUserInfo() {


        newUserInfo.getOldUserInfo(new new_user_info.VolleyRequestListenerSignUP() {

            @Override
            public void onResponse(JSONObject response) {

                Log.i("Profile Info", "onResponse: " + response);

                try {
                    // Each field has its own try block, so a missing or mistyped key skips only
                    // that field and the value already in newUserInfo is kept.
                    newUserInfo.setName(response.isNull("full_name") ? "" : response.getString("full_name"));
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                try {
                    newUserInfo.setGender(response.isNull("gender") ? "" : response.getString("gender"));
                } catch (JSONException e) {
                    e.printStackTrace();

                }

                try {

                    // getString turns a JSON null into "null". That text fails to parse below, and
                    // the date of birth is left unchanged.
                    String utcDateTime = response.getString("date_of_birth");

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat targetFormat = new SimpleDateFormat("dd/MM/yyyy");
                    try {
                        // parse reads only as much text as the pattern needs, so a value with a
                        // time part after the date still parses. For example, "1998-03-15" becomes
                        // "15/03/1998".
                        Date date = sdf.parse(utcDateTime);
                        String formattedDate = targetFormat.format(date);
                        newUserInfo.setDate_of_birth(formattedDate);
                    } catch (ParseException e) {
                        e.printStackTrace();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }

                try {
                    newUserInfo.setCv(response.getString("CV"));
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                try {
                    // getInt throws when the value is null or not numeric, so the previous id
                    // stays. The ids read here drive the lookups in loadProfileData.
                    newUserInfo.setEdu_qul(response.getInt("education"));
                } catch (JSONException e) {
                    e.printStackTrace();

                }

                try {
                    newUserInfo.setJob_find_div(response.getInt("division"));
                } catch (JSONException e) {
                    e.printStackTrace();

                }

                try {
                    newUserInfo.setJob_find_area(response.getInt("district"));
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                try {
                    newUserInfo.setEmail(response.getString("email"));
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                try {
                    newUserInfo.setProfile_pic(response.getString("profile_photo"));
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                try {
                    newUserInfo.setNid(response.getString("nid_number"));
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                try {
                    newUserInfo.setWork_experience(response.getInt("work_experience"));
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                try {
                    newUserInfo.setWorkTypeId(response.getInt("job_type"));
                } catch (JSONException e) {
                    e.printStackTrace();

                }

                try {
                    newUserInfo.setUniSelectedId(response.getInt("university_id"));
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                try {
                    // The boolean from the server is stored as 1 for completed and 0 otherwise.
                    if (response.getBoolean("is_completed")) {
                        newUserInfo.setIsProfileCompleted(1);
                    } else newUserInfo.setIsProfileCompleted(0);
                } catch (JSONException e) {
                    e.printStackTrace();

                }

                // Runs after every field has been attempted, whatever failed to parse.
                loadProfileData(2);

            }

            @Override
            public void onError(VolleyError error) {
                System.out.println(error);
                newUserInfo.toast(profile.this, "নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
                // Closing the dialog here is needed because loadProfileData, which normally closes
                // it, is not reached on this path.
                loader.endLoadingDialog();

            }

        }, this);

    }
    /**
     * Resolves how the screen was opened. A Firebase dynamic link takes priority over the intent's
     * data URI. Success with or without a link, and failure, all end in loadDataForDeepLink.
     */
    private void getDynamicLink() {
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                .addOnSuccessListener(new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData dynamicLinkData) {
                        Bundle utmParams = new Bundle();


                        if (dynamicLinkData != null) {
                            // The link and its UTM parameters are passed to visitedLinkData before
                            // the deep link is stored for routing.
                            utmParams = dynamicLinkData.getUtmParameters();
                            Uri dynamicLink = dynamicLinkData.getLink();
                            newUserInfo.visitedLinkData(profile.this, dynamicLink.toString(), utmParams);
                            newUserInfo.setDeepLink(dynamicLink.toString());
                            loadDataForDeepLink();


                        } else {
                            // Without a dynamic link, a plain data URI on the intent becomes the
                            // deep link. With neither, the deep link is left as it was.
                            Uri data = getIntent().getData();
                            if (data != null) {
                                newUserInfo.setDeepLink(data.toString());
                                loadDataForDeepLink();
                            }
                            else {
                                loadDataForDeepLink();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // A failed lookup is treated the same as having no link, so the screen
                        // still loads.
                        loadDataForDeepLink();
                    }
                });
    }

}
