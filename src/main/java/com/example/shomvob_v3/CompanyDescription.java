/*
 * Displays one company's profile and its job posts, after deciding whether the user may see them
 * at all. onCreate reads the login state from Session and the shared new_user_info from the
 * intent. It then calls handleDeepLink, which takes a company id from a link when there is one and
 * always ends in routeToNextScreen. routeToNextScreen either sends a logged-out user to
 * MainActivity or checks the app version and token before calling loadCompanyData. loadCompanyData
 * starts the profile fetch once, and on success chains into loadJobList, which fills the shared
 * jobs list that the adapter and the click listener both index.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.shomvob.app.R;
import com.squareup.picasso.Picasso;

import com.example.shomvob_v3.adapter.job_post_adapter;

import com.example.shomvob_v3.model.JobPosts;
import com.example.shomvob_v3.model.SingleEducationInformation;

import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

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
 * Shows a company's profile and its active jobs. The new_user_info in the "info" extra carries the
 * company id, gender and tokens between screens. A deep link can supply the company id instead.
 */
public class CompanyDescription extends BaseActivity {
    loadingDialog loadingDialog;
    private ApiCall apiClient;
    Session session ;
    private EventManager analytics;
    private RecyclerViewInterface jobClickListener;
    private RecyclerView jobList;
    private job_post_adapter jobAdapter;
    /**
     * Shared state passed between screens as the "info" extra. It is filled from Session, the deep
     * link, app settings and the profile response, and the same object is handed on to
     * JobDescription, MainActivity and force_update.
     */
    private new_user_info appState;
    private ImageView companyLogo;
    private TextView companyAddress;
    private TextView companyName;
    private TextView companyDetails;
    private Button backButton;
    /**
     * Assigned only on the logged-in path in onCreate. loadJobList passes it to the adapter, so it
     * holds a value there only when the job list is loaded on that path.
     */
    Context appContext ;
    String statusText = "";
    private String pendingText = "";
    int counter =0;
    /**
     * Set to true at the start of loadUserProfile and never set back, so loadCompanyData starts at
     * most one profile fetch per screen instance, however many times it runs.
     */
    private boolean profileLoading = false;

    private TextView shareButton;


    /**
     * Value for the gender_specific_type=neq. filter in the job list URL. It is computed once in
     * onCreate from the gender in appState and stays empty when that gender matches neither
     * expected value.
     */
    private String genderFilter = "";
    /**
     * True only when Session holds a user id other than the string "null". routeToNextScreen reads
     * it to choose between MainActivity and loading the company.
     */
    boolean loggedIn = false;
    /**
     * Job type ids taken from the profile response. Each profile response appends to this list;
     * nothing here clears it.
     */
    public ArrayList<Integer> jobTypeIds = new ArrayList<>();

    /**
     * Backs both the adapter and the click listener, so an adapter position maps straight to an
     * index here. Each job list response appends its items to whatever the list already holds.
     */
    public ArrayList<JobPosts> jobs = new ArrayList<>();

    /**
     * Loads the company header and then the job list. It is reached from routeToNextScreen after
     * the login checks and needs companyName, companyDetails, companyAddress and companyLogo
     * bound, because the response writes to them.
     */
    private void loadCompanyData() {
        // On the link path, routeToNextScreen calls loadUserProfile just before this, so the flag
        // is already set and the profile is not fetched twice. On the direct path, this is where
        // the profile fetch starts.
        if(!profileLoading){
            loadUserProfile();
        }
        // Clears the link so the appState passed on from here, for example to JobDescription,
        // carries an empty deep link.
        appState.setDeepLink("");
        Bundle bundle = new Bundle();
        bundle.putString("USER_ID", session.getUSER_ID());
        bundle.putString("COMPANY_ID", Integer.toString(appState.getCompanyId()));
        analytics.saveEvent("company_details_view", bundle);

        // The RPC body holds only the company id. With no extra and no link, appState's default
        // company id is sent.
        HashMap<String, Object> postdata = new HashMap<>();
        postdata.put("company_profile_id",appState.getCompanyId());
        apiClient.postRequest(new ApiCall.PostListener() {
            @Override
            public void onResponse(JSONObject response) {
                // The dialog is closed as soon as the company arrives, before the job list is
                // requested. loadJobList closes it again when the list is in.
                loadingDialog.endLoadingDialog();
                // Each field is read in its own try block, so one missing key only leaves that
                // field at its default and does not stop the rest from loading.
                int companyId = 0;
                try {
                    companyId =  response.getInt("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String company_name = "";
                try {
                    company_name =  response.getString("name");
                    companyName.setText(company_name);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing name clears the view instead of leaving the layout's placeholder
                    // text.
                    companyName.setText("");
                }

                String company_details = "";
                try {
                    company_details =  response.getString("company_profile");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The company profile is stored as HTML. From API 24 the mode-taking overload is
                // used, with compact mode putting less space between block elements. Older
                // versions use the one-argument form. A missing profile renders as an empty
                // string.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    companyDetails.setText(Html.fromHtml(company_details,Html.FROM_HTML_MODE_COMPACT));
                } else {
                    companyDetails.setText(Html.fromHtml(company_details));
                }

                String company_address ="";
                try {
                    company_address =  response.getString("address");
                    companyAddress.setText(company_address);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String company_logo = "";
                try {
                    company_logo =  response.getString("logo");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The logo URL is stored in appState even when empty. Picasso is called only for a
                // non-empty URL.
                appState.setCompanyLogo(company_logo);
                if(!company_logo.isEmpty()){
                    Picasso.get()
                            .load(company_logo)
                            .into(companyLogo);
                }
                // The job list is requested only after the company data succeeds. When that
                // request fails, no job request is made.
                loadJobList();
            }
            @Override
            public void onError(VolleyError error) {
                // On a failed request, the dialog is closed after the shared toast message is
                // shown. The views keep whatever they held before.
                appState.toast(CompanyDescription.this,"নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
                loadingDialog.endLoadingDialog();
            }
        }, appState.getTempHeaders(this), postdata, session.getSERVER_ENDPOINT()+"rpc/company_data");
    }


    // Resolves a pending dynamic link, falling back to the intent's data
    private void handleDeepLink() {
        // The lookup is asynchronous. Whichever path is taken, success with or without link data
        // or failure, it ends in routeToNextScreen, so the rest of loading always continues from
        // there.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        Bundle bundle = new Bundle();
                        // Non-null data means the link was resolved as a dynamic link. Its UTM
                        // parameters replace the empty bundle and are passed both to the visit
                        // record and to the link log.
                        if (pendingDynamicLinkData != null) {
                            bundle = pendingDynamicLinkData.getUtmParameters();
                            Uri deepLink = pendingDynamicLinkData.getLink();
                            appState.visitedLinkData(CompanyDescription.this, deepLink.toString(), bundle);
                            appState.logForDynamicLink("Company Description", deepLink.toString(), bundle);
                            // Setting the deep link here makes routeToNextScreen take the
                            // app-settings and version check path for a logged-in user.
                            appState.setDeepLink(deepLink.toString());
                            // The company id is the link's "id" parameter, so a link ending in
                            // "?id=42" gives 42. A link without a number there opens company 0.
                            int companyId = 0;
                            try {
                                companyId = Integer.parseInt(deepLink.getQueryParameter("id"));
                            } catch (NumberFormatException e) {
                            }
                            appState.setCompanyId(companyId);
                            routeToNextScreen();
                        }
                        else if (getIntent().getData()!=null){
                            // A plain link that opened the activity without dynamic-link data. It
                            // sets the deep link and company id in the same way but records no
                            // visit or log.
                            Uri deepLink = getIntent().getData();
                            appState.setDeepLink(deepLink.toString());
                            int companyId = 0;
                            try {
                                companyId = Integer.parseInt(deepLink.getQueryParameter("id"));
                            } catch (NumberFormatException e) {
                            }
                            appState.setCompanyId(companyId);
                            routeToNextScreen();
                        }
                        else{
                            // With no link at all, the deep link keeps whatever value appState
                            // already had and the company id from the extra is used.
                            routeToNextScreen();
                        }

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // A failed lookup is treated like a launch with no link.
                        routeToNextScreen();
                    }
                });
    }
    

    /**
     * JobDescription gets the whole appState, including the selected job id set by the click
     * listener just before this call.
     */
    private void openJobDescription(){
        Intent jobDescriptionIntent = new Intent(this, JobDescription.class);
        jobDescriptionIntent = jobDescriptionIntent.putExtra("info",appState);
        startActivity(jobDescriptionIntent);
    }

    /**
     * When logged out, this clears the task and opens MainActivity with the current state. When
     * logged in and opened from a link (a deep link is set), it validates the app version and token
     * before loading. Otherwise it loads the company directly.
     */
    private void routeToNextScreen(){
        if(!loggedIn){
            loadingDialog.endLoadingDialog();

            Intent mainIntent = new Intent(CompanyDescription.this, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mainIntent.putExtra("info",appState));
            finish();
        }
        else{
            // A non-empty deep link means this launch came from a link. Settings and version are
            // then fetched before anything loads. An in-app launch with an empty deep link skips
            // straight to loadCompanyData.
            if(!appState.getDeepLink().equals("")){
                appState.getAppSettingsData(new new_user_info.VolleyRequestListenerAppSettings() {
                    @Override
                    public void onResponseAS(HashMap config) {
                        ArrayList<Integer> appVersions = new ArrayList<>();
                        try{
                            // The endpoints, auth token and public data URL from the app settings
                            // overwrite the ones in appState before any data request on this path.
                            appState.setServerEndPoint(config.get("app_endpoint").toString());
                            appState.setAuthEndPoint(config.get("auth_endpoint").toString());
                            appState.setAuthToken(config.get("auth_token").toString());
                            appState.setPublicDataUrl(config.get("public_data").toString());
                            // If any of these keys is missing, its toString throws and the
                            // remaining assignments are skipped. appVersions then stays empty, or
                            // null when only its own key is missing, so the check below sends the
                            // user to the update screen.
                            appVersions = (ArrayList<Integer>) config.get("valid_app_versions");
                        }
                        catch (Exception e){
                        }




                        // The installed version code is compared with the server's list. If the
                        // package lookup fails, 0 is used, which the check treats like any other
                        // code.
                        int versionCode = 0;
                        Context context = getApplicationContext();
                        try {
                            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                            versionCode = packageInfo.versionCode;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        // Example: with valid_app_versions [168, 170], a build whose code is 170
                        // continues and one whose code is 169 goes to force_update. A null list
                        // also leads there.
                        if(appVersions == null || !appVersions.contains(versionCode)){
                            loadingDialog.endLoadingDialog();

                            Intent updateIntent = new Intent(CompanyDescription.this, force_update.class);
                            // NEW_TASK together with CLEAR_TASK removes this and all other
                            // activities of the task, so back cannot return to the company screen
                            // from the update screen.
                            updateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(updateIntent.putExtra("info",appState));
                            finish();
                        }
                        else{

                            if(!loggedIn){
                                loadingDialog.endLoadingDialog();

                                Intent mainIntent = new Intent(CompanyDescription.this, MainActivity.class);
                                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(mainIntent.putExtra("info",appState));
                                finish();
                            }
                            else {
                                // loadUserProfile is called first so profileLoading is already
                                // true when loadCompanyData checks it.
                                if (appState.isTokenValid(CompanyDescription.this)) {
                                    loadUserProfile();
                                    loadCompanyData();
                                } else {
                                    // The token is refreshed before loading. Both loads wait for
                                    // the new token, so their requests are built from the updated
                                    // appState.
                                    appState.getNewToken(new new_user_info.VolleyRequestListenerToken() {
                                        @Override
                                        public void onError(VolleyError error) {
                                            System.out.println(error);
                                            // A failed refresh ends the session and restarts at
                                            // MainActivity without the info extra, so the company
                                            // id from the link is not passed on.
                                            session.removeSession();
                                            Intent intent = new Intent(CompanyDescription.this, MainActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                            finish();
                                        }

                                        @Override
                                        public void onResponsetoken(JSONObject response) {
                                            String token = "";
                                            // Fields missing from the token response fall back to
                                            // an empty token, zero expiry or an empty refresh
                                            // token. These are still saved to appState and
                                            // Session.
                                            int tokenExpiresIn = 0;
                                            String refreshToken = "";
                                            try {
                                                token = response.getString("access_token");
                                                tokenExpiresIn = response.getInt("expires_in");
                                                refreshToken = response.getString("refresh_token");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            appState.setAccess_token(token);
                                            appState.setExpires_in(tokenExpiresIn);
                                            appState.setRefreshToken(refreshToken);
                                            // Session stores the new tokens, so later launches
                                            // read them in onCreate.
                                            session.setACCESS_TOKEN(token, refreshToken, tokenExpiresIn);

                                            loadUserProfile();
                                            loadCompanyData();
                                        }
                                    }, getApplicationContext());
                                }
                            }
                        }





                    }

                    @Override
                    public void onError(VolleyError error) {
                        System.out.println(error);
                        // A failed settings request leaves the user on this screen with the dialog
                        // closed and nothing loaded.
                        appState.toast(CompanyDescription.this,"নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
                        loadingDialog.endLoadingDialog();
                    }
                }, getApplicationContext());
            }
            else{
                // Taken by a logged-in user whose deep link is empty. The version and token checks
                // are skipped on this path.
                loadCompanyData();
            }
        }
    }

    /**
     * Requests the company's jobs for the current user and shows them, filtered by company id and
     * by genderFilter. Example: with genderFilter "male" and company 42, the query ends
     * "gender_specific_type=neq.male&company_profile_id=eq.42". With an empty filter, the query
     * sends "neq." with no value. The base URL comes from appState, not Session.
     */
    private void loadJobList(){

        JSONObject postData = new JSONObject();
        try {
            postData.put("user_id_data",session.getUSER_ID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // postRequest2 sends a JSON array, so the single user-id object is wrapped in one.
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(postData);
        apiClient.postRequest2(new ApiCall.PostListener2(){

            @Override
            public void onResponse(JSONArray response) {
                Log.i("test","Job List check: I am in loadJobPostRecyclerView --> on response");
                // Each array element becomes one JobPosts. An element that is not an object or has
                // no integer id throws at the outer level, and that job alone is skipped.
                for (int i = 0; i < response.length(); i++) {
                    // Parse job details from JSON object
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        int id = jsonObject.getInt("id");
                        String title = "";
                        try {
                            title = jsonObject.getString("job_title");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String salary = "";
                        try {
                            salary = jsonObject.getString("salary_range");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A missing salary is shown as "Tk 0" instead of an empty string.
                            salary = "Tk 0";
                        }
                        String savedStatus = "";
                        try {
                            savedStatus =  jsonObject.getString("saved_job_status");

                        } catch (JSONException e) {
                            e.printStackTrace();
                            savedStatus = "save";
                        }
                        // org.json's getString turns a JSON null into the text "null", so that
                        // case and a missing key both become the default "save" status.
                        if(savedStatus==null || savedStatus.equals("null")){
                            savedStatus = "save";
                        }

                        String logo = "";
                        try {
                            logo =  jsonObject.getString("company_logo");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String location = "";
                        try {
                            location =  jsonObject.getString("job_locations");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String company_name = "";
                        try {
                            company_name =  jsonObject.getString("company_name");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            company_name = "";
                            // A missing company name also clears the location that was read just
                            // before it.
                            location = "";
                        }

                        JSONArray divisions = new JSONArray();
                        try {
                            divisions =  jsonObject.getJSONArray("division_id");

                        } catch (Exception e) {
                        }

                        JSONArray districts = new JSONArray();
                        try {
                            districts =  jsonObject.getJSONArray("district_id");

                        } catch (Exception e) {
                            System.out.println(e);
                        }



                        JSONArray educationFilter = new JSONArray();
                        JSONArray workExperienceFilter = new JSONArray();
                        // Both filters share one try block. If education_filter is missing,
                        // work_experience_filter is never read and both stay empty.
                        try {
                            educationFilter =  jsonObject.getJSONArray("education_filter");
                            workExperienceFilter =  jsonObject.getJSONArray("work_experience_filter");

                        } catch (Exception e) {
                        }

                        int workExperience = 0;
                        try {
                            workExperience =  jsonObject.getInt("work_experience");

                        } catch (Exception e) {
                            System.out.println(e);
                        }

                        int jobType = 0;
                        try {
                            jobType =  jsonObject.getInt("job_type");

                        } catch (Exception e) {
                            System.out.println(e);
                        }

                        int education = 0;
                        try {
                            education =  jsonObject.getInt("education");

                        } catch (Exception e) {
                            System.out.println(e);
                        }

                        boolean is_rpo = false;
                        try {
                            is_rpo =  jsonObject.getBoolean("is_rpo");

                        } catch (Exception e) {
                            System.out.println(e);
                        }


                        // The date is read in UTC and shown in Asia/Dhaka time. New formatters are
                        // made for each job because SimpleDateFormat keeps parsing state.
                        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");


                        myFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Dhaka"));

                        String deadline = "";
                        try {
                            String temp = jsonObject.getString("application_deadline");
                            // After the T is replaced, the "yyyy-MM-dd" pattern parses only the
                            // leading date and ignores the rest. That date, at UTC midnight,
                            // formatted in Dhaka time six hours ahead, keeps the same day in
                            // dd/MM/yyyy form. A value that fails to parse leaves the deadline
                            // empty.
                            temp = temp.replace('T',' ');
                            Date date = null;
                            try {
                                date = myFormat.parse(temp);
                                deadline = dateFormat.format(date);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            // The value is read but not stored. A missing key only prints a stack
                            // trace.
                            jsonObject.getString("gender_specific_type");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        // is_rpo and the gender type are not passed. The constructor receives the
                        // fifteen values in this order.
                        jobs.add(new JobPosts(id,title,deadline,salary,location,logo,education,workExperience,jobType,divisions,districts,educationFilter,workExperienceFilter,savedStatus,company_name));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A new adapter is built for each response over the same jobs list and replaces
                // the previous one on the RecyclerView.
                jobAdapter = new job_post_adapter(appContext,CompanyDescription.this,jobs,jobClickListener,appState);
                // PREVENT keeps the RecyclerView from restoring saved scroll state into this
                // adapter.
                jobAdapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT);

                jobList.setAdapter(jobAdapter);
                // The dialog closes only after the adapter is set, so it stays up while the items
                // are parsed.
                loadingDialog.endLoadingDialog();
            }
            @Override
            public void onError(VolleyError error) {
                appState.toast(CompanyDescription.this,"নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
                loadingDialog.endLoadingDialog();
            }
        },appState.getTempHeaders(this),jsonArray,appState.getServerEndPoint()+"rpc/custom_job_listing?gender_specific_type=neq."+genderFilter+"&company_profile_id=eq."+appState.getCompanyId());
    }

    /**
     * Logs a share event, then builds a short dynamic link to this company's id and opens the
     * system share sheet with it. The link title is appState's company name.
     */
    public void shareCompany(){
        Bundle bundle = new Bundle();
        bundle.putString("USER_ID", session.getUSER_ID());
        bundle.putString("FROM", "Company Description");
        bundle.putString("ACTIVITY", "Company Profile Share Clicked");
        analytics.saveEvent("company_profile_share", bundle);

        // The company id is the link's id query parameter, which handleDeepLink reads back when
        // the link is opened.
        String link = "https://app.jobportal.example/single_company_description?id="+appState.getCompanyId();

        // Build a short dynamic link to this company and share it
        FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(Uri.parse(link))
                .setDomainUriPrefix("https://link.jobportal.example")
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.jobportal.app")
                        .setMinimumVersion(163)
                        .build())
                .setGoogleAnalyticsParameters(new DynamicLink.GoogleAnalyticsParameters.Builder()
                        .setSource("app")
                        .setMedium("android_app")
                        .setCampaign("user_generated")
                        .build())
                .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                        .setTitle(appState.getCompanyName())
                        .setDescription("")
                        .setImageUrl(Uri.parse("https://storage.jobportal.example/storage/v1/object/public/app-sharing/Share-UI.png"))
                        .build())
                .buildShortDynamicLink()
                .addOnSuccessListener(new OnSuccessListener<ShortDynamicLink>() {
                    @Override
                    public void onSuccess(ShortDynamicLink shortDynamicLink) {
                        Uri shortLink = shortDynamicLink.getShortLink();

                        String shareBodyText = shortLink.toString();
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        // The second putExtra with the same key replaces the first, so the shared
                        // text is only the short link.
                        intent.putExtra(Intent.EXTRA_TEXT, "Download this App");
                        intent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                        // The chooser always shows the sharing apps, even when the user has set a
                        // default for ACTION_SEND.
                        startActivity(Intent.createChooser(intent, "Share Job"));
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // A failed link build only prints the error. Nothing is shown to the user
                        // and no share sheet opens.
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Fetches the user's profile and copies each field that is present into appState, one key per
     * try block, so a missing key skips only that field. The response handler does not close the
     * loading dialog; the error handler does.
     */
    public void loadUserProfile(){
        // Set before the request starts, so a loadCompanyData that runs while it is still pending
        // does not start a second fetch.
        profileLoading = true;

        appState.getOldUserInfo(new new_user_info.VolleyRequestListenerSignUP() {
            @Override
            public void onError(VolleyError error) {
                System.out.println(error);
                appState.toast(CompanyDescription.this,"নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
                loadingDialog.endLoadingDialog();
            }

            @Override
            public void onResponse(JSONObject response) {

                    try {
                        String name = response.getString("full_name");
                        appState.setName(name);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        String gender = response.getString("gender");
                        appState.setGender(gender);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The birth date arrives as yyyy-MM-dd and is stored as dd/MM/yyyy. If it is
                    // missing or cannot be parsed, appState's date of birth is left unchanged.
                    try {
                        String dob = response.getString("date_of_birth");
                        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                        Date date = null;
                        try {
                            date = myFormat.parse(dob);
                            dob = dateFormat.format(date);
                            appState.setDate_of_birth(dob);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    catch (Exception e){

                    }

                    try {
                        String cv = response.getString("CV");
                        appState.setCv(cv);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        int education = response.getInt("education");
                        appState.setEdu_qul(education);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        int divisionId = response.getInt("division");
                        appState.setJob_find_div(divisionId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        int districtId = response.getInt("district");

                        appState.setJob_find_area(districtId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        String email = response.getString("email");

                        appState.setEmail(email);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        String profilePhoto = response.getString("profile_photo");

                        appState.setProfile_pic(profilePhoto);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        String nid = response.getString("nid_number");

                        appState.setNid(nid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        int experience = response.getInt("work_experience");

                        appState.setWork_experience(experience);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        int jobType = response.getInt("job_type");
                        appState.setWorkTypeId(jobType);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // job_type is read a second time into a local, so the fallback below can use
                    // it even when the earlier read failed. In that case the local stays 0.
                    int jobType = 0;
                    try {
                        jobType = response.getInt("job_type");
                    } catch (Exception e) {
                    }



                    try {
                        JSONArray jobTypeList = new JSONArray();
                        try {
                            jobTypeList = response.getJSONArray("job_type_list");
                        } catch (Exception e) {
                        }

                        // Each element must be an Integer for the cast to succeed.
                        for(int i = 0; i<jobTypeList.length();i++){
                            jobTypeIds.add((int)jobTypeList.get(i));
                        }
                        // Fall back to the single job type when no list was sent
                        if(jobTypeIds.size()>0 || jobType==0){}
                        else {
                            // Example: an empty or missing job_type_list with job_type 3 gives
                            // [3]. With [2, 5], the single type is not added. With job_type 0,
                            // nothing is added.
                            jobTypeIds.add(jobType);
                        }




                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        int universityId = response.getInt("university_id");
                        appState.setUniSelectedId(universityId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        Boolean profileCompleted = response.getBoolean("is_completed");
                        // The boolean is stored as 1 or 0. If the key is missing, the earlier
                        // value stays.
                        if(profileCompleted){
                            appState.setIsProfileCompleted(1);
                        }
                        else {
                            appState.setIsProfileCompleted(0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


            }
        },this);
    }

    /**
     * Builds the screen and picks the launch path. The dialog, Session, appState and the list's
     * layout manager are set up first. Then Session decides whether the user is logged in, and
     * handleDeepLink runs on either path. Only the logged-in path binds the header views and
     * buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_description);
        loadingDialog = new loadingDialog(this);
        // Shown before anything loads. It is dismissed once the company or the job list arrives,
        // when a load fails, or when routing leaves this screen.
        loadingDialog.startLoadingDialog();
        session = new Session(this);
        // The state from the previous screen. A launch from a link may have no extra, which the
        // null check below covers.
        appState = getIntent().getParcelableExtra("info");
        analytics = new EventManager(this);
        apiClient = new ApiCall(this);
        jobList = findViewById(R.id.active_jobs);
        Bundle bundle = new Bundle();
        bundle.putString("USER_ID", session.getUSER_ID());
        bundle.putString("FROM", "Company Description");
        bundle.putString("ACTIVITY", "Visit Company Profile");
        analytics.saveEvent("company_profile_visit", bundle);

        // The extra may be absent, so a fresh new_user_info is used. This must happen before the
        // gender check and before any listener reads appState.
        if(appState==null){
            appState = new new_user_info();
        }

        jobClickListener = new RecyclerViewInterface() {
            @Override
            public void onItemClick(int position, ArrayList<SingleEducationInformation> singleEducationInformations) {}

            @Override
            public void onItemClick(int position) {
                // The position indexes jobs, which is the list the adapter shows, so the id
                // matches the tapped item.
                appState.setSelectedJobId(jobs.get(position).getPostId());
                Bundle bundle = new Bundle();
                bundle.putString("USER_ID", appState.getUser_id());
                bundle.putString("JOB_ID", Integer.toString(appState.getSelectedJobId()));
                bundle.putString("FROM", "Company Description");
                analytics.saveEvent("job_details_view", bundle);
                openJobDescription();
            }
        };

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(appContext);
        linearLayoutManager.setStackFromEnd(false);
        // With reverse layout, position 0 of jobs is drawn at the bottom and later positions are
        // stacked above it.
        linearLayoutManager.setReverseLayout(true);
        jobList.setLayoutManager(linearLayoutManager);
        // Hide jobs restricted to the other gender
        if(appState.getGender().equals("মহিলা")){
            // The gender value read here is the one from the extra. The profile loaded later
            // updates appState but not this filter.
            genderFilter = "male";
        }
        else if(appState.getGender().equals("পুরুষ")){
            genderFilter = "female";
        }

        // Session stores the text "null" when there is no logged-in user. Only a real id copies
        // the session's id, tokens and mobile into appState.
        if(!session.getUSER_ID().equals("null")){
            loggedIn = true;
            appState.setUser_id(session.getUSER_ID());
            appState.setAccess_token(session.getACCESS_TOKEN());
            appState.setMobile(session.getMOBILE());
            appState.setRefreshToken(session.getREFRESH_TOKEN());
        }
        else{
            // A logged-out user still has the link resolved, so the company id is in appState when
            // routeToNextScreen sends it to MainActivity.
            handleDeepLink();
        }

        if(loggedIn){

            companyLogo = findViewById(R.id.company_logo);
            companyAddress = findViewById(R.id.company_address);
            companyName = findViewById(R.id.company_name);
            companyDetails = findViewById(R.id.company_details);
            backButton = findViewById(R.id.back);
            shareButton = findViewById(R.id.share);


            // Assigned before handleDeepLink starts, so it is set by the time the job list builds
            // its adapter.
            appContext = getApplicationContext();


            // Called after the views are bound, because its callbacks lead to loadCompanyData
            // writing to them.
            handleDeepLink();

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The deep link is cleared before leaving, so the appState held here no longer
                    // marks a link launch.
                    appState.setDeepLink("");
                    onBackPressed();
                }
            });

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareCompany();
                }
            });

        }
    }
}
