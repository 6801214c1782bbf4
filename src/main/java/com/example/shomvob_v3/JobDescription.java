/*
 * Shows one job's details, lets the user save, share or apply for it, and lists the same company's
 * other jobs behind a toggle. onCreate sets up session state and, in both the logged-in and
 * logged-out branches, calls fetchDynamicLink, whose callbacks store the job id and call
 * proceedAfterSession; that either redirects, or runs loadProfile and loadJobDetails, whose
 * callback calls loadCompanyJobs and then populateCompanyView. Shared state lives mostly in the
 * new_user_info, which holds tokens, the selected job id, the company id and profile fields, and
 * is passed as the "info" extra to every screen opened from here. The apply button, options sheet
 * and save toggle read fields that the job detail callback fills in, so their results depend on
 * that callback having run.
 */
package com.example.shomvob_v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatToggleButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.shomvob.app.R;
import com.squareup.picasso.Picasso;

import com.example.shomvob_v3.adapter.job_post_adapter;

import com.example.shomvob_v3.model.JobPosts;
import com.example.shomvob_v3.model.SingleEducationInformation;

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
 * Shows one job's details and the posting company's other jobs. The caller passes a new_user_info
 * under "info", or the screen is opened from a link. The layout is inflated only for a logged-in
 * user. A logged-out user is sent on to MainActivity once link handling finishes.
 */
public class JobDescription extends BaseActivity {

    /**
     * Set only in onCreate, from the session, and not changed later; it decides whether the layout
     * is inflated and which route proceedAfterSession takes.
     */
    private boolean isLoggedIn = false;

    private Session auth;
    private EventManager analytics;
    private loadingDialog loader;
    private ApiCall api;
    private RecyclerViewInterface jobClickListener;
    private Context context;

    private RecyclerView companyJobsList;
    private AppCompatToggleButton companyToggle;
    private RelativeLayout companyJobSection, jobInfoSection;

    /**
     * The job's locations split on commas from locationsText; for example "A,B" gives two entries,
     * "A, B" keeps the space in " B", and an empty string gives one empty entry.
     */
    private String[] locations;
    private String locationsText = "";
    /**
     * Target of openApplyUrl, which the apply button uses only when isApplyUrl is true; both
     * values come from the job detail response.
     */
    private String applyUrl = "";
    /**
     * Cleared when the job detail status is "inactive"; together with deadlinePassed it gates
     * applying. It starts true, so a response without a status leaves the job open.
     */
    private boolean jobActive = true;
    /**
     * From the job's is_cv_mandatory flag; continueApply sends the user through the resume screen
     * when it is set, and it is also passed to JobApplyExtraInfo.
     */
    private boolean cvMandatory = false;
    private boolean isApplyUrl = false;
    /**
     * Set only when today's calendar date in the Asia/Dhaka zone is later than the deadline's
     * date, so applications are still accepted on the deadline day itself.
     */
    private boolean deadlinePassed = false;
    /**
     * The job's gender_specific_type. Applying is allowed for "both", or for "male" or "female"
     * when the user's stored gender equals the Bengali value the apply check pairs with it; an
     * empty or other value refuses everyone.
     */
    private String genderType = "";

    /**
     * Job types from the profile, filled by loadProfile; an empty list makes the apply button
     * treat the profile as incomplete.
     */
    public ArrayList<Integer> jobTypeIds = new ArrayList<Integer>();
    /**
     * The company's other jobs, replaced as a whole by loadCompanyJobs. The adapter and the item
     * click handler use this same list, so a row position maps to the job at that index.
     */
    public ArrayList<JobPosts> companyJobs = new ArrayList<JobPosts>();
    private new_user_info userInfo;
    /**
     * Gender value excluded from the company job query through gender_specific_type=neq.; it is
     * set to the gender opposite the user's, and stays empty when the user's gender matches
     * neither value.
     */
    private String genderFilter = "";
    private ArrayList<JobPosts> companyJobItems = new ArrayList<JobPosts>();
    private LinearLayout companyJobsLayout;
    /**
     * Set at the start of loadProfile so that loadJobDetails does not start a second profile
     * request after proceedAfterSession has already called loadProfile.
     */
    private boolean profileLoaded = false;

    private String industry = "";
    private String websiteLink = "";
    private String companyProfile = "";
    private String companyNameText = "";
    /**
     * Mirrors the job's save state: "save" when no saved row exists, "saved" when it is saved, and
     * anything else (such as "r_save" or a removed status read from the server) for a row that
     * exists but is not saved. showOptionsSheet turns it into the icon tag that toggleSave
     * branches on.
     */
    private String savedStatus = "save";
    /**
     * Recreated on every showOptionsSheet call, so only the latest sheet is held here.
     */
    private BottomSheetDialog optionsSheet;

    /**
     * Written only by the isApplied callback. While true, the apply button only shows a
     * message.
     */
    private boolean applied=false;

    /**
     * Resolves the launch intent as a Firebase dynamic link, stores any job id it carries, then
     * calls proceedAfterSession. Each of the four outcomes (a resolved link, plain intent data, no
     * link, or a failed lookup) makes exactly one proceedAfterSession call, so all further loading
     * waits for this lookup.
     */
    private void fetchDynamicLink() {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {

                        // Starts empty and is replaced by the link's UTM parameters, which are
                        // passed to the two visit-logging calls.
                        Bundle params = new Bundle();
                        if (pendingDynamicLinkData != null) {
                            params = pendingDynamicLinkData.getUtmParameters();
                            Uri deepLink = pendingDynamicLinkData.getLink();
                            userInfo.visitedLinkData(JobDescription.this,deepLink.toString(),params);
                            userInfo.logForDynamicLink("Job Description",deepLink.toString(),params);
                            // A non-empty deep link is what sends proceedAfterSession down the
                            // link route with its settings, version and token checks.
                            userInfo.setDeepLink(deepLink.toString());
                            int jobID=0;
                            try {
                                // Takes the link's "id" parameter. For example, "...?id=42"
                                // gives 42. A missing id or a non-number is swallowed here and
                                // leaves the job id at 0.
                                jobID=Integer.parseInt(deepLink.getQueryParameter("id"));
                            }catch (Exception e){
                            }
                            userInfo.setSelectedJobId(jobID);
                            proceedAfterSession();
                        } else {
                            // A URI that reaches the intent directly, without the dynamic link
                            // service, is handled the same way but without the visit logging.
                            Uri deepLink = getIntent().getData();
                            if (deepLink != null) {
                                userInfo.setDeepLink(deepLink.toString());
                                int jobID=0;
                                try {
                                    jobID=Integer.parseInt(deepLink.getQueryParameter("id"));
                                }catch (Exception e){
                                }
                                userInfo.setSelectedJobId(jobID);
                                proceedAfterSession();
                            }else{
                                // With no link at all, the job id already in the new_user_info from
                                // the extras is used.
                                proceedAfterSession();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // A failed lookup still goes on, using whatever job id the extras
                        // supplied.
                        proceedAfterSession();
                    }
                });
    }

    private ImageView backButton, optionsButton, companyLogo;
    private TextView companyNameView, jobTitle, salaryRange, vacancyView,
            applyDeadlineView, locationView, educationView,
            experienceView, responsibilityView;
    
    private Button applyButton;

    private job_post_adapter companyJobsAdapter;
    private TextView companyNameTitle, industryView;
    private TextView companyLinkView, companyWorksView;
    private TextView companyJobsTitle;

    /**
     * The loader shown first is hidden by the logged-out redirect, a profile or settings error, or
     * the job detail and company job callbacks.
     */
    @Override
    protected void onCreate(Bundle onSavedInstance) {
        super.onCreate(onSavedInstance);

        // The loader is created first because proceedAfterSession and the request callbacks all
        // end it, and every route through this screen reaches one of them.
        this.loader = new loadingDialog(this);

        loader.startLoadingDialog();
        auth = new Session(this);
        // Absent when the screen is opened from a link, so a fresh new_user_info is created below.
        userInfo = getIntent().getParcelableExtra("info");
        analytics = new EventManager(this);
        api = new ApiCall(this);
        context = this;

        if (userInfo == null) {
            userInfo = new new_user_info();
        }

        // The session stores the literal "null" when there is no user. A logged-in user's tokens
        // are copied into the new_user_info because requests below take their headers from it.
        if(!auth.getUSER_ID().equals("null")){
            this.isLoggedIn = true;
            this.userInfo.setUser_id(auth.getUSER_ID());
            this.userInfo.setAccess_token(auth.getACCESS_TOKEN());
            this.userInfo.setMobile(auth.getMOBILE());
            this.userInfo.setRefreshToken(auth.getREFRESH_TOKEN());
        }else{
            fetchDynamicLink();
        }

        if (this.isLoggedIn) {

            //initialize the UI
            setContentView(R.layout.activity_job_description3);

            // The views are looked up only in this branch; for a logged-out user they stay null,
            // and proceedAfterSession redirects that user before any code reads them.
            backButton = this.findViewById(R.id.back);
            optionsButton = this.findViewById(R.id.options);
            companyLogo = this.findViewById(R.id.company_logo);

            companyNameView = this.findViewById(R.id.company_name);
            jobTitle = this.findViewById(R.id.job_title);
            companyToggle = this.findViewById(R.id.switchButton);
            salaryRange = this.findViewById(R.id.salary_range);
            vacancyView = this.findViewById(R.id.job_vacancy);
            applyDeadlineView = this.findViewById(R.id.apply_deadline);
            locationView = this.findViewById(R.id.location);
            educationView = this.findViewById(R.id.education);
            experienceView = this.findViewById(R.id.experience);
            responsibilityView = this.findViewById(R.id.job_responsibility);
            applyButton = this.findViewById(R.id.apply);
            companyToggle = this.findViewById(R.id.switchButton);
            companyJobSection = this.findViewById(R.id.company_job_section);
            jobInfoSection = this.findViewById(R.id.job_info_section);
            companyJobsList = this.findViewById(R.id.company_jobs);

            companyNameTitle = this.findViewById(R.id.company_name2);
            industryView = this.findViewById(R.id.industry);
            companyLinkView = this.findViewById(R.id.company_link);
            companyWorksView = this.findViewById(R.id.company_works);
            companyJobsLayout = this.findViewById(R.id.company_jobs_layout);
            companyJobsTitle = this.findViewById(R.id.company_job_section_title);

            // Called after the views are bound because its callbacks lead to loadJobDetails, which
            // writes into them.
            this.fetchDynamicLink();
            //on back pressed
            backButton.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            // Cleared first because onBackPressed may hand this new_user_info to the
                            // home screen, and the link must not travel with it.
                            JobDescription.this.userInfo.setDeepLink("");
                            JobDescription.this.onBackPressed();
                        }
                    }
            );

            // The company job query leaves out jobs limited to the other gender. A user whose
            // gender equals the value paired with "female" filters out "male" jobs, and the
            // reverse. The gender used here is the one in the passed new_user_info, read before
            // loadProfile refreshes it.
            if (this.userInfo.getGender().equals("মহিলা")) {
                this.genderFilter = "male";
            } else if (this.userInfo.getGender().equals("পুরুষ")) {
                this.genderFilter = "female";
            }

            //initialize the recycler view
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            // Top-to-bottom order with no reversal, so the first row is the first job in
            // companyJobs.
            layoutManager.setStackFromEnd(false);
            layoutManager.setReverseLayout(false);
            companyJobsList.setLayoutManager(layoutManager);

            //on company toggle button change
            companyToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // When checked, the company profile and job list replace the job details, and
                    // only this transition logs an analytics event; unchecking swaps the sections
                    // back.
                    if (b) {
                        Bundle bundle = new Bundle();
                        bundle.putString("USER_ID",auth.getUSER_ID());
                        bundle.putString("FROM","JobDescription");
                        bundle.putString("Action","company profile clicked");
                        analytics.saveEvent("company_profile",bundle);
                        companyJobSection.setVisibility(View.VISIBLE);
                        jobInfoSection.setVisibility(View.GONE);
                    } else {
                        companyJobSection.setVisibility(View.GONE);
                        jobInfoSection.setVisibility(View.VISIBLE);
                    }

                }
            });

            //on company job item click
            this.jobClickListener = new RecyclerViewInterface() {
                @Override
                public void onItemClick(int position, ArrayList<SingleEducationInformation> singleEducationInformations) {}

                @Override
                public void onItemClick(int position) {
                    // The new instance reads the job id from its own "info" extra, so this screen
                    // keeps its own job.
                    new_user_info companyJobInfo = new new_user_info();
                    companyJobInfo.setGender(userInfo.getGender());
                    // Only the gender and the job id are copied. The new screen reads the user id
                    // and tokens from the session in its own onCreate.
                    companyJobInfo.setSelectedJobId(companyJobs.get(position).getPostId());

                    Bundle bundle = new Bundle();
                    bundle.putString("USER_ID",userInfo.getUser_id());
                    bundle.putString("JOB_ID",Integer.toString(companyJobInfo.getSelectedJobId()));
                    bundle.putString("FROM","Company Description");

                    analytics.saveEvent("job_details_view",bundle);

                    JobDescription.this.reopenJobDescription(companyJobInfo);
                }
            };

            //on options button click
            optionsButton.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            JobDescription.this.showOptionsSheet();
                        }
                    }
            );

            //on apply button click
            applyButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The checks run in this order: already applied, then the job being
                            // open (active and before the deadline), then the gender rule, then
                            // external URL versus in-app flow. Each refusal shows a toast and
                            // starts nothing.
                            if(applied){
                                userInfo.toast(JobDescription.this,"আপনি পূর্বেই আবেদন করেছেন");
                            }else if (JobDescription.this.jobActive && !JobDescription.this.deadlinePassed) {
                                if (((JobDescription.this.genderType.equals("male") && JobDescription.this.userInfo.getGender().equals("পুরুষ"))
                                        || ((JobDescription.this.genderType.equals("female") && JobDescription.this.userInfo.getGender().equals("মহিলা")))
                                        || JobDescription.this.genderType.equals("both")))
                                {
                                    // Jobs with an external apply URL skip the profile
                                    // completeness check and the CV rule, and open the URL after
                                    // logging the apply event.
                                    if(JobDescription.this.isApplyUrl){

                                        Bundle var = new Bundle();
                                        var.putString("USER_ID",auth.getUSER_ID());
                                        var.putString("JOB_ID",Integer.toString(userInfo.getSelectedJobId()));

                                        analytics.saveEvent("job_apply",var);
                                        JobDescription.this.openApplyUrl();
                                    }else{

                                        // The profile counts as incomplete if division, district,
                                        // education or work experience is 0 or less, if the date
                                        // of birth is empty or "0", or if no job types are known.
                                        // An incomplete profile goes to JobApplyExtraInfo first,
                                        // with apply flag 1 set on the new_user_info it receives.
                                        if(
                                                (userInfo.getJob_find_div()<=0||userInfo.getJob_find_area()<=0)||
                                                        (userInfo.getEdu_qul()<=0) ||
                                                        (userInfo.getDate_of_birth().isEmpty() || userInfo.getDate_of_birth().equals(null) || userInfo.getDate_of_birth().equals("0")) ||
                                                        (jobTypeIds.size()<=0||userInfo.getWork_experience()<=0)
                                        ){
                                            // The flag and the CV rule are carried along so that
                                            // the extra-info screen receives both with the
                                            // new_user_info.
                                            userInfo.setIsFromApplyJob(1);
                                            Intent intent = new Intent(JobDescription.this, JobApplyExtraInfo.class);
                                            intent.putExtra("info", userInfo);
                                            intent.putExtra("is_cv_mandatory", cvMandatory);
                                            startActivity(intent);
                                        }else{

                                            Bundle var = new Bundle();
                                            var.putString("USER_ID",auth.getUSER_ID());
                                            var.putString("JOB_ID",Integer.toString(userInfo.getSelectedJobId()));

                                            analytics.saveEvent("job_apply",var);
                                            // continueApply chooses between the resume screen and
                                            // the extra-question check.
                                            JobDescription.this.continueApply();
                                        }
                                    }


                                } else {
                                    userInfo.toast(JobDescription.this,"আপনি এই চাকরির জন্য প্রযোজ্য নন");

                                }
                            } else {
                                userInfo.toast(JobDescription.this,"এই চাকরিটি আর আবেদন গ্রহন করছে না");

                            }


                        }
                    }
            );
        }
    }

    /**
     * Starts a fresh JobDescription on top of this one instead of reloading in place; because that
     * new screen is not the task root, back returns here.
     */
    private void reopenJobDescription(new_user_info info) {
        Intent intent = new Intent(context, JobDescription.class);
        intent.putExtra("info", info);
        startActivity(intent);
    }

    /**
     * Copies profile fields into the new_user_info. Each field has its own try, so a missing or
     * mistyped field keeps its previous value and the rest still load. On success the loader is
     * not hidden here; only onError hides it.
     */
    public void loadProfile(){
        // Set before the request is sent so that a loadJobDetails call made while this request is
        // still pending sees it and does not load the profile again.
        profileLoaded = true;
        userInfo.getOldUserInfo(new new_user_info.VolleyRequestListenerSignUP() {
            @Override
            public void onResponse(JSONObject profile) {
                try {
                    userInfo.setName(profile.getString("full_name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    userInfo.setGender(profile.getString("gender"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // The server's yyyy-MM-dd date is stored as dd/MM/yyyy. An unparsable value
                    // keeps the previous date, and a missing key is caught by the outer catch.
                    String dob = profile.getString("date_of_birth");
                    SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat output = new SimpleDateFormat("dd/MM/yyyy");

                    try {
                        String formatted = output.format(input.parse(dob));

                        userInfo.setDate_of_birth(formatted);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }catch (Exception e){
                }

                try {
                    userInfo.setCv(profile.getString("CV"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // Education, division, district and work experience are read as ints; the
                    // apply button's completeness check treats 0 or less as missing, so a failed
                    // read that leaves 0 counts as incomplete.
                    userInfo.setEdu_qul(profile.getInt("education"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    userInfo.setJob_find_div(profile.getInt("division"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    userInfo.setJob_find_area(profile.getInt("district"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    userInfo.setEmail(profile.getString("email"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    userInfo.setProfile_pic(profile.getString("profile_photo"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    userInfo.setNid(profile.getString("nid_number"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    userInfo.setWork_experience(profile.getInt("work_experience"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    userInfo.setWorkTypeId(profile.getInt("job_type"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Kept as a fallback for the job type list below; a missing or non-int value
                // leaves 0, which means there is no fallback.
                int primaryJobType=0;
                try {
                    primaryJobType = profile.getInt("job_type");
                }catch (Exception e){
                }
                try {
                    JSONArray jobTypeList = new JSONArray();

                    // A missing list leaves the empty array, so the loop adds nothing.
                    try {
                        jobTypeList = profile.getJSONArray("job_type_list");
                    }catch (Exception e){
                    }

                    for(int i=0;i<jobTypeList.length();i++){
                        jobTypeIds.add((Integer) jobTypeList.get(i));
                    }

                    // For example, job_type 5 with a missing or empty job_type_list gives
                    // jobTypeIds [5], while a non-empty list is used as it is. Items are appended
                    // rather than replaced, so profileLoaded keeping this to one run per screen
                    // also keeps the list free of repeats.
                    if(jobTypeIds.size()<=0&&primaryJobType!=0){
                        jobTypeIds.add(primaryJobType);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }

                try {
                    userInfo.setUniSelectedId(profile.getInt("university_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // new_user_info keeps completion as 1 or 0, not as a boolean.
                    boolean   completed_profile = profile.getBoolean("is_completed");
                    if (completed_profile) {
                        userInfo.setIsProfileCompleted(1);
                    } else {
                        userInfo.setIsProfileCompleted(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Hides the loader started in onCreate; the job details request runs separately
                // and ends the loader again when it completes.
                System.out.println(error);
                userInfo.toast(JobDescription.this,"\u09a8\u09c7\u099f\u0993\u09df\u09be\u09b0\u09cd\u0995\u09c7\u09b0 \u09b8\u09ae\u09b8\u09cd\u09af\u09be\u09b0 \u0995\u09be\u09b0\u09a8\u09c7 \u09a1\u09be\u099f\u09be \u09b2\u09cb\u09a1 \u09b9\u09df\u09a8\u09bf, \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8");
                loader.endLoadingDialog();
            }
        },this);
    }
    /**
     * Fills the company tab from the fields the job detail callback set, and binds companyJobs to
     * a new adapter. It is called from loadCompanyJobs right after companyJobs is replaced, so the
     * adapter gets the filtered list.
     */
    private void populateCompanyView(){
        loader.startLoadingDialog();
        this.companyNameTitle.setText(this.companyNameText);
        this.industryView.setText(industry);
        this.companyLinkView.setText(websiteLink);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // The company profile is HTML; API 24 and later use the overload that takes a mode,
            // and older versions use the one-argument form.
            this.companyWorksView.setText(Html.fromHtml(companyProfile,Html.FROM_HTML_MODE_COMPACT));
        } else {
            this.companyWorksView.setText(Html.fromHtml(companyProfile));
        }

        if (companyJobs.size() > 0) {
            // The list gets its own new_user_info: its rows set the selected job id when shown or
            // saved, and the job on this screen must keep its own.
            new_user_info companyListInfo = new new_user_info();
            companyListInfo.setUser_id(userInfo.getUser_id());
            companyJobsAdapter = new job_post_adapter(this.context, JobDescription.this, this.companyJobs, jobClickListener, companyListInfo);
            // With PREVENT and no later change of policy, the list never restores a saved scroll
            // position.
            companyJobsAdapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT);
            companyJobsAdapter.setHasStableIds(false);
            this.companyJobsList.setAdapter(companyJobsAdapter);
        } else {
            // With no other jobs, the heading and the list are hidden instead of being shown
            // empty. companyJobs leaves out the job on this screen, so a company that has only
            // this job ends up here.
            companyJobsTitle.setVisibility(View.GONE);
            companyJobsLayout.setVisibility(View.GONE);
        }

        loader.endLoadingDialog();
    }

    /**
     * There are three routes. A logged-out user goes to MainActivity and the task is cleared, with
     * the new_user_info including any link job id. A logged-in user with a pending link goes through
     * the config fetch, the version check and a token check before the profile and details load. A
     * logged-in user without a link loads details directly.
     */
    private void proceedAfterSession(){
        // A logged-out user reaches this only after fetchDynamicLink has stored the link's job id,
        // so MainActivity receives it in the new_user_info. Clearing the task removes this screen
        // from the back stack.
        if(!isLoggedIn){
            loader.endLoadingDialog();
            Intent main_intent = new Intent(this,MainActivity.class);
            main_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(main_intent.putExtra("info", userInfo));
            finish();
        }else{
            // Only the link route fetches app settings here; they fill the endpoints and the auth
            // token in the new_user_info that later requests, such as the company job listing,
            // read.
            if(!this.userInfo.getDeepLink().equals("")){
                userInfo.getAppSettingsData(new new_user_info.VolleyRequestListenerAppSettings() {
                    @Override
                    public void onResponseAS(HashMap config) {
                        // Stays empty if an earlier key is missing or the value is not an ArrayList,
                        // and is null if the config lacks this key. The version check below then
                        // always sends the user to force_update.
                        ArrayList valid_versions = new ArrayList();
                        try {
                            // Each setter runs only if every earlier key was present. A missing
                            // key throws a NullPointerException on toString, the catch swallows
                            // it, and later fields are left unset.
                            userInfo.setServerEndPoint(config.get("app_endpoint").toString());
                            userInfo.setAuthEndPoint(config.get("auth_endpoint").toString());
                            userInfo.setAuthToken(config.get("auth_token").toString());
                            userInfo.setPublicDataUrl(config.get("public_data").toString());

                            valid_versions = (ArrayList) config.get("valid_app_versions");
                        }catch (Exception e){
                        }

                        // installed app version
                        Context context = getApplicationContext();
                        int versionCode = 0;

                        try {
                            // versionCode is the integer build number. contains compares it by
                            // equals after boxing, so the config list must hold Integer values
                            // equal to it.
                            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                            versionCode = packageInfo.versionCode;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        // For example, an installed version code of 170 passes only if the list
                        // holds the Integer 170; a Long or a String 170 would not match, and the
                        // task is cleared for force_update.
                        if(valid_versions == null || !valid_versions.contains(versionCode)){
                            loader.endLoadingDialog();
                            Intent forceUpdate_intent = new Intent(JobDescription.this,force_update.class);
                            forceUpdate_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(forceUpdate_intent.putExtra("info", userInfo));
                            finish();
                        } else if(!isLoggedIn) {
                            loader.endLoadingDialog();
                            Intent main_intent = new Intent(JobDescription.this,MainActivity.class);
                            main_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(main_intent.putExtra("info", userInfo));
                            finish();
                        } else if (userInfo.isTokenValid(JobDescription.this)) {
                            loadProfile();
                            loadJobDetails();
                        }else{
                            userInfo.getNewToken(new new_user_info.VolleyRequestListenerToken() {
                                @Override
                                public void onError(VolleyError error) {
                                    System.out.println(error);
                                    // A failed refresh ends the session and opens MainActivity
                                    // without the new_user_info, so the job id from the link is
                                    // not passed on.
                                    auth.removeSession();
                                    Intent main_intent = new Intent(JobDescription.this, MainActivity.class);
                                    main_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(main_intent);
                                    finish();
                                }

                                @Override
                                public void onResponsetoken(JSONObject result) {
                                    // Fields missing from the refresh response leave empty tokens
                                    // and a 0 expiry, and these are still written to both the
                                    // new_user_info and the session.
                                    String access_token="",refresh_token="";
                                    int expires_at=0;
                                    try {
                                        access_token = result.getString("access_token");
                                        expires_at = result.getInt("expires_in");
                                        refresh_token = result.getString("refresh_token");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    userInfo.setAccess_token(access_token);
                                    userInfo.setExpires_in(expires_at);
                                    userInfo.setRefreshToken(refresh_token);

                                    // The session is updated as well, because onCreate copies
                                    // tokens from it and will do so on later screens.
                                    auth.setACCESS_TOKEN(access_token,refresh_token,expires_at);

                                    loadProfile();
                                    loadJobDetails();
                                }
                            },JobDescription.this.getApplicationContext());
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        System.out.println(error);
                        userInfo.toast(JobDescription.this,"\u09a8\u09c7\u099f\u0993\u09df\u09be\u09b0\u09cd\u0995\u09c7\u09b0 \u09b8\u09ae\u09b8\u09cd\u09af\u09be\u09b0 \u0995\u09be\u09b0\u09a8\u09c7 \u09a1\u09be\u099f\u09be \u09b2\u09cb\u09a1 \u09b9\u09df\u09a8\u09bf, \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8");
                        loader.endLoadingDialog();
                    }
                },this.getApplicationContext());
            }else{
                loadJobDetails();
            }
        }
    }
    /**
     * Fetches the company's job listings through the custom_job_listing RPC, turns each row into a
     * JobPosts, leaves out the job on this screen and passes the rest to populateCompanyView. The
     * company id and gender filter go in the query string, and the user id goes in a one-element
     * body array. The base endpoint comes from the new_user_info.
     */
    private void loadCompanyJobs(final int company_profile_id) {

        JSONObject user_id_data = new JSONObject();
        try {
            user_id_data.put("user_id_data", auth.getUSER_ID());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray arr = new JSONArray();
        arr.put(user_id_data);

        api.postRequest2(new ApiCall.PostListener2() {
            @Override
            public void onResponse(JSONArray rList) {
                int length = rList.length();
                Log.i("TAG", "company jobs: " + length);

                ArrayList<JobPosts> tempList = new ArrayList<JobPosts>();
                JSONObject jobObj = new JSONObject();
                JSONArray divisionIds = new JSONArray();
                JSONArray districtIds = new JSONArray();
                JSONArray eduList = new JSONArray();
                JSONArray exList = new JSONArray();

                // Rows whose id can't be read are skipped. Every other field falls back to its
                // default when missing: an empty string, "Tk 0" salary, "save" status, 0 for ints,
                // or an empty array.
                for (int i = 0; i < length; i++) {
                    String title = "", apply_deadline = "",company_logo="",company_name="";
                    String salary_range = "Tk 0";
                    String locations = "";
                    String saved_status = "save";
                    boolean is_rpo=false;

                    // Recreated for every item so one job's filter arrays do not leak into the
                    // next JobPosts.
                    divisionIds = new JSONArray();
                    districtIds = new JSONArray();
                    eduList = new JSONArray();
                    exList = new JSONArray();

                    int education, experience, job_type, id;
                    education = experience = job_type = id = 0;

                    try {
                        jobObj = rList.getJSONObject(i);
                        id = jobObj.getInt("id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        continue;
                    }

                    //title
                    try {
                        title = jobObj.getString("job_title");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //salary range
                    try {
                        salary_range = jobObj.getString("salary_range");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //saved job status
                    try {
                        saved_status = jobObj.getString("saved_job_status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // A JSON null reads back as the text "null", so that text is treated like a
                    // missing status and means no saved row.
                    if(saved_status==null || saved_status.equals("null")){
                        saved_status = "save";
                    }

                    //company logo
                    try {
                        company_logo = jobObj.getString("company_logo");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //locations
                    try {
                        locations = jobObj.getString("job_locations");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //company name
                    try {
                        company_name = jobObj.getString("company_name");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        locations = "";
                    }

                    //divisionIds
                    try {
                        divisionIds = jobObj.getJSONArray("division_id");

                    } catch (Exception e) {
                    }

                    //districtIds
                    try {
                        districtIds = jobObj.getJSONArray("district_id");

                    } catch (Exception e) {
                        System.out.println(e);
                    }

                    //eduList
                    //exList
                    try {
                        // Both filters are read in one try, so a missing education_filter also
                        // leaves exList empty.
                        eduList = jobObj.getJSONArray("education_filter");
                        exList = jobObj.getJSONArray("work_experience_filter");
                    } catch (Exception e) {

                    }

                    //experience
                    try {
                        experience = jobObj.getInt("work_experience");
                    } catch (Exception e) {
                        System.out.println(e);
                    }

                    //job_type
                    try {
                        job_type = jobObj.getInt("job_type");
                    } catch (Exception e) {
                        System.out.println(e);
                    }

                    //education
                    try {
                        education = jobObj.getInt("education");
                    }catch (Exception e){
                        System.out.println(e);
                    }

                    //is_rpo
                    try {
                        is_rpo = jobObj.getBoolean("is_rpo");
                    }catch (Exception e){
                        System.out.println(e);
                    }

                    //applyDeadline
                    try {
                        // The deadline may carry a time after a 'T'. Replacing it with a space
                        // leaves the yyyy-MM-dd prefix, and parse reads only that prefix. The date
                        // is parsed as midnight UTC and formatted in Asia/Dhaka, which is ahead of
                        // UTC, so the calendar day stays the same.
                        String apply_deadline_date = jobObj.getString("application_deadline");
                        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd");
                        SimpleDateFormat output = new SimpleDateFormat("dd/MM/yyyy");
                        input.setTimeZone(TimeZone.getTimeZone("UTC"));
                        output.setTimeZone(TimeZone.getTimeZone("Asia/Dhaka"));

                        apply_deadline_date = apply_deadline_date.replace('T',' ');

                        try {
                            String formatted = output.format(input.parse(apply_deadline_date));

                            apply_deadline = formatted;

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //gender_specific_type
                    try {
                        jobObj.getString("gender_specific_type");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The job already shown on this screen is left out of its company's list.
                    if (id != JobDescription.this.userInfo.getSelectedJobId()) {
                        JobPosts item = new JobPosts(id, title, apply_deadline, salary_range, locations,company_logo,
                                education,experience,job_type,divisionIds,districtIds,eduList,exList,saved_status,company_name);
                        tempList.add(item);
                    }
                }
                // A fresh copy replaces companyJobs, so the adapter built next and the click
                // handler work on the same list.
                companyJobs = new ArrayList<>(tempList);
                populateCompanyView();
                loader.endLoadingDialog();
            }

            @Override
            public void onError(VolleyError error) {

            }
        }, userInfo.getTempHeaders(context), arr, userInfo.getServerEndPoint() + "rpc/custom_job_listing?gender_specific_type=neq." + this.genderFilter + "&company_profile_id=eq." + company_profile_id);

    }

    /**
     * Requests one job through get_single_job_description with the user and selected job ids. It
     * fills the job views and the fields that the apply, save and company code read, asks whether
     * the user has already applied, and then chains to loadCompanyJobs. The request URL uses the
     * session's endpoint rather than the one in the new_user_info.
     */
    private void loadJobDetails() {
        // In the no-link route the profile is loaded from here; in the link route
        // proceedAfterSession has already started it.
        if(!profileLoaded){
            loadProfile();
        }

        // Cleared once the link has been used, so the new_user_info passed to later screens no
        // longer carries it.
        this.userInfo.setDeepLink("");

        Bundle var = new Bundle();
        var.putString("USER_ID",auth.getUSER_ID());
        var.putString("JOB_ID",Integer.toString(userInfo.getSelectedJobId()));

        analytics.saveEvent("job_details_view",var);

        JSONObject user_id_data = new JSONObject();
        try {
            user_id_data.put("user_id_data", auth.getUSER_ID());
            user_id_data.put("job_id_data", userInfo.getSelectedJobId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray arr = new JSONArray();
        arr.put(user_id_data);

        api.postRequest2(new ApiCall.PostListener2() {
            @Override
            public void onResponse(JSONArray rList) {
                JSONObject jObj = new JSONObject();
                try {
                    // An empty response array makes this throw. jObj then stays empty and every
                    // field below keeps its default: views are blank and the job is still treated
                    // as active.
                    jObj = rList.getJSONObject(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The loader is hidden as soon as the response arrives, before the views are
                // filled.
                loader.endLoadingDialog();
                String job_title = "",company_logo="",company_name="";
                String saved_status = "save";

                try {
                    job_title = jObj.getString("job_title");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The title is also stored on the new_user_info, where shareJob reads it for the
                // link preview title.
                userInfo.setJobTitle(job_title);
                JobDescription.this.jobTitle.setText(job_title);

                String description = "";
                try {
                    description = jObj.getString("job_description");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    JobDescription.this.responsibilityView.setText(Html.fromHtml(description,Html.FROM_HTML_MODE_COMPACT));
                } else {
                    JobDescription.this.responsibilityView.setText(Html.fromHtml(description));
                }
                String salary_range = "";
                try {
                    salary_range = jObj.getString("salary_range");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JobDescription.this.salaryRange.setText(salary_range);
                String total_recruits = "";
                try {
                    total_recruits = jObj.getString("total_recruits");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JobDescription.this.vacancyView.setText("পদ সংখ্যা - " + total_recruits + " টি");
                try {
                    locationsText = jObj.getString("job_locations");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only the split pieces are kept in locations; the view shows the original text.
                locations = locationsText.split(",");
                JobDescription.this.locationView.setText(locationsText);
                try {
                    // A missing is_apply_url keeps the previous value, which is false on the first
                    // load, so the in-app apply flow is used.
                    isApplyUrl = jObj.getBoolean("is_apply_url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    applyUrl = jObj.getString("apply_url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    String apply_deadline_date = jObj.getString("application_deadline");
                    SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat output = new SimpleDateFormat("dd/MM/yyyy");

                    input.setTimeZone(TimeZone.getTimeZone("UTC"));
                    output.setTimeZone(TimeZone.getTimeZone("Asia/Dhaka"));

                    try {
                        String formatted = output.format(input.parse(apply_deadline_date));

                        JobDescription.this.applyDeadlineView.setText("আবেদনের শেষ তারিখ - " + formatted);
                        // Today's time from getCurrentTime2 is formatted in the same zone and
                        // parsed back, so both dates become midnight of their day and only
                        // calendar days are compared.
                        Date currentDate = new Date(userInfo.getCurrentTime2());
                        String formattedDate = output.format(currentDate);

                        // A result of 1 means today is later than the deadline. The same day gives
                        // 0 and the job stays open, and a parse failure leaves deadlinePassed
                        // false.
                        if (output.parse(formattedDate).compareTo(output.parse(formatted)) == 1) {
                            deadlinePassed = true;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    company_name = jObj.getString("company_name");
                    companyNameText = company_name;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    genderType = jObj.getString("gender_specific_type");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    industry = jObj.getString("industry");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    companyProfile = jObj.getString("company_profile");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    websiteLink = jObj.getString("website_link");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    genderType = jObj.getString("gender_specific_type");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // loadCompanyJobs reads this id at the end of this callback. If it is missing,
                    // the id already in the new_user_info is used.
                    int company_profile_id = jObj.getInt("company_profile_id");
                    userInfo.setCompanyId(company_profile_id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // Only the exact status "inactive" closes the job; any other value, or no
                    // status at all, leaves it open.
                    if (jObj.getString("status").equals("inactive")) {
                        jobActive = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // A missing or non-boolean flag leaves the CV optional.
                    cvMandatory = jObj.getBoolean("is_cv_mandatory");
                }catch (Exception e){
                }

                // The company name on the new_user_info is also used by shareJob for the link
                // preview title.
                userInfo.setCompanyName(company_name);

                JobDescription.this.companyNameView.setText(company_name);

                try {
                    company_logo = jObj.getString("company_logo");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                userInfo.setCompanyLogo(company_logo);
                // An empty logo string is not passed to Picasso, and the logo view is left
                // unchanged.
                if (!company_logo.isEmpty()){
                    Picasso.get().load(company_logo).into(JobDescription.this.companyLogo); }

                //saved_job_status
                try {
                    saved_status = jObj.getString("saved_job_status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(saved_status==null || saved_status.equals("null")){
                    saved_status = "save";
                }

                // Kept so that showOptionsSheet can show the right icon and toggleSave can choose
                // between inserting and updating.
                savedStatus = saved_status;

                //education
                try {
                    educationView.setText(jObj.getString("education_name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //work_experience
                try {
                    experienceView.setText(jObj.getString("work_experience_name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The answer arrives through this listener. Once it says the user has applied, the
                // button shows the applied label and later taps only show a toast.
                JobDescription.this.userInfo.isApplied(new new_user_info.VolleyRequestListenerIsValid() {
                    @Override
                    public void onResponse(boolean is_applied) {
                        if (!is_applied){
                            applyButton.setActivated(true);
                            applied=false;
                        }
                        else {
                            applyButton.setText("\u0986\u09ac\u09c7\u09a6\u09a8 \u0995\u09b0\u09be \u09b9\u09df\u09c7\u099b\u09c7");
                            applied=true;
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        System.out.println(error);
                    }
                }, context);


                // Marks the button as activated only when the job is open and the gender rule
                // passes. The click handler repeats these checks itself, so activation changes the
                // button's state but does not block taps.
                if(!applied && JobDescription.this.jobActive && !deadlinePassed){
                    if ((JobDescription.this.genderType.equals("male") && JobDescription.this.userInfo.getGender().equals("পুরুষ"))
                            || ((JobDescription.this.genderType.equals("female") && JobDescription.this.userInfo.getGender().equals("মহিলা")))
                            || JobDescription.this.genderType.equals("both"))
                    {
                        applyButton.setActivated(true);
                    }
                }
                // The company list request starts only after this response, so the company fields
                // that populateCompanyView shows are already set.
                loadCompanyJobs(JobDescription.this.userInfo.getCompanyId());

            }

            @Override
            public void onError(VolleyError error) {
                // A failed detail request shows a toast and hides the loader. Nothing further
                // loads, so the company tab has no job list.
                userInfo.toast(JobDescription.this,"\u09a8\u09c7\u099f\u0993\u09df\u09be\u09b0\u09cd\u0995\u09c7\u09b0 \u09b8\u09ae\u09b8\u09cd\u09af\u09be\u09b0 \u0995\u09be\u09b0\u09a8\u09c7 \u09a1\u09be\u099f\u09be \u09b2\u09cb\u09a1 \u09b9\u09df\u09a8\u09bf, \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8");
                loader.endLoadingDialog();
            }
        }, userInfo.getTempHeaders(this), arr, auth.getSERVER_ENDPOINT() + "rpc/get_single_job_description");

    }

    /**
     * Opens the applyUrl set by the job detail response through VisitLink.
     */
    public void openApplyUrl() {

        VisitLink link = new VisitLink(this, JobDescription.this, Uri.parse(applyUrl));
        link.showUrlData();
    }

    /**
     * Moves the save state along, using the icon's tag as the current state. It updates the icon,
     * label and savedStatus at once, without waiting for the server. Request errors are only
     * printed, and the display is not rolled back.
     */
    public void toggleSave(ImageView icon, TextView text) {
        // From "saved", the existing row is marked removed_from_saved and the state becomes
        // r_save, which stands for a row that exists but is not saved.
        if (icon.getTag() != null && icon.getTag().equals("saved")) {

            Bundle var = new Bundle();
            var.putString("USER_ID",userInfo.getUser_id());
            var.putString("JOB_ID",Integer.toString(userInfo.getSelectedJobId()));
            var.putString("status","unsaved");

            analytics.saveEvent("job_saved",var);

            HashMap body = new HashMap();
            body.put("saved_job_status", "removed_from_saved");

            userInfo.updateSavedPostData(new new_user_info.VolleyRequestListener() {
                @Override
                public void onError(VolleyError error) {
                    System.out.println(error);
                }

                @Override
                public void onOtpResponse() {

                }
            }, context,body);

            icon.setTag("r_save");
            icon.setImageResource(R.drawable.ic_unsave_new);
            text.setText("চাকরিটি সেইভ করুন");
            savedStatus = "r_save";

        } else if (icon.getTag() != null && icon.getTag().equals("r_save")) {

            // From r_save, the existing row is updated back to saved instead of inserting another
            // one.
            Bundle var = new Bundle();
            var.putString("USER_ID",userInfo.getUser_id());
            var.putString("JOB_ID",Integer.toString(userInfo.getSelectedJobId()));
            var.putString("status","saved");

            analytics.saveEvent("job_saved",var);

            HashMap body = new HashMap();
            body.put("saved_job_status", "saved");

            userInfo.updateSavedPostData(new new_user_info.VolleyRequestListener() {
                @Override
                public void onError(VolleyError error) {
                    System.out.println(error);
                }

                @Override
                public void onOtpResponse() {

                }
            }, context,body);

            icon.setTag("saved");
            icon.setImageResource(R.drawable.ic_save_new);
            text.setText("সেইভ করা চাকরি");
            savedStatus = "saved";
        } else {

            // Any other tag, including "save" or no tag, means no row exists yet, so a new one is
            // inserted with the user and job ids.
            Bundle var = new Bundle();
            var.putString("USER_ID",userInfo.getUser_id());
            var.putString("JOB_ID",Integer.toString(userInfo.getSelectedJobId()));
            var.putString("status","saved");

            analytics.saveEvent("job_saved",var);

            HashMap body = new HashMap();
            body.put("user_id", userInfo.getUser_id());
            body.put("job_listing", userInfo.getSelectedJobId());
            body.put("saved_job_status", "saved");

            userInfo.insertSavedPostData(new new_user_info.VolleyRequestListener() {
                           @Override
                           public void onError(VolleyError error) {
                               System.out.println(error);
                           }

                           @Override
                           public void onOtpResponse() {

                           }
                       },
                    context,body);

            icon.setTag("saved");
            icon.setImageResource(R.drawable.ic_save_new);
            text.setText("সেইভ করা চাকরি");
            savedStatus = "saved";

        }

    }
    /**
     * If the job has any extra questions it opens JobApply2, otherwise JobApply3. Both get the
     * same new_user_info.
     */
    public void openApplyFlow(){
        openApplyFlow(this, userInfo);
    }

    /** JobApply2 when the job has extra questions, else JobApply3; resume goes on through it as well. */
    public static void openApplyFlow(final Activity activity, final new_user_info userInfo){

        // Looks up the job's extra questions through job_list_extra_ques by selected job id; any
        // row at all sends the user to JobApply2. The endpoint comes from a new Session, so only
        // an activity and the new_user_info are needed. On error, nothing opens.
        new ApiCall(activity).getRequest(new ApiCall.GetListener() {
            @Override
            public void onResponse(JSONArray rList) {
                if (rList.length() > 0) {
                    Intent intent = new Intent(activity, JobApply2.class);
                    intent.putExtra("info", userInfo);
                    activity.startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, JobApply3.class);
                    intent.putExtra("info", userInfo);
                    activity.startActivity(intent);
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        },userInfo.getTempHeaders(activity),new Session(activity).getSERVER_ENDPOINT()+"job_list_extra_ques?select=*&job_listing_id=eq."+userInfo.getSelectedJobId());
    }

    /**
     * Reached once the profile counts as complete. A mandatory CV sends the user to the resume
     * screen with is_from_job_apply set; otherwise openApplyFlow runs directly.
     */
    public void continueApply(){

        if(cvMandatory){
            Intent cvIntent = new Intent(this, resume.class);
            cvIntent.putExtra("info", userInfo);
            cvIntent.putExtra("is_from_job_apply", true);
            cvIntent.putExtra("is_cv_mandatory",cvMandatory);
            startActivity(cvIntent);
        }else{
            openApplyFlow();
        }
    }

    /**
     * Opens a bottom sheet with save and share actions. The sheet's save icon tag is set from
     * savedStatus, so toggleSave carries on from the current state.
     */
    public void showOptionsSheet() {
        optionsSheet = new BottomSheetDialog(context,R.style.BottomSheetStyle);
        optionsSheet.setContentView(R.layout.job_description_options);
        // Full width with a transparent window background, so the layout's own shape shows.
        optionsSheet.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        optionsSheet.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        optionsSheet.show();
        // Not hideable by dragging, expanded at once, collapsed state skipped and peek height set
        // to the full screen height, so the sheet opens fully; a touch outside still cancels it.
        optionsSheet.getBehavior().setHideable(false);
        optionsSheet.setCanceledOnTouchOutside(true);

        optionsSheet.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        optionsSheet.getBehavior().setSkipCollapsed(true);
        optionsSheet.getBehavior().setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);

        RelativeLayout save = optionsSheet.findViewById(R.id.save);
        RelativeLayout share = optionsSheet.findViewById(R.id.share);
        ImageView save_icon = optionsSheet.findViewById(R.id.settings_save_icon);
        TextView save_text = optionsSheet.findViewById(R.id.settings_save_text);

        // "saved" gives tag saved, "save" gives tag save, and anything else, such as r_save or a
        // removed status loaded from the server, gives tag r_save.
        if (savedStatus.equals("saved")) {
            save_icon.setImageResource(R.drawable.ic_save_new);
            save_icon.setTag("saved");
            save_text.setText("সেইভ করা চাকরি");
        }else if(savedStatus.equals("save")){
            save_icon.setImageResource(R.drawable.ic_unsave_new);
            save_icon.setTag("save");
            save_text.setText("চাকরিটি সেইভ করুন");
        }else{
            save_icon.setImageResource(R.drawable.ic_unsave_new);
            save_icon.setTag("r_save");
            save_text.setText("চাকরিটি সেইভ করুন");
        }

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                shareJob();
            }
        });

        // The listener holds this sheet's icon and label, so toggleSave changes the views in the
        // sheet that was tapped.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSave(save_icon, save_text);
            }
        });


    }

    /**
     * Builds a short Firebase dynamic link around an app link carrying the selected job id, which
     * fetchDynamicLink reads back as the id parameter, and opens a share chooser once the link is
     * ready. The analytics source is the sharing user's id, and the preview title is job title
     * plus company name.
     */
    public void shareJob(){

        Bundle var = new Bundle();
        var.putString("USER_ID",auth.getUSER_ID());
        var.putString("FROM","Job Description");
        var.putString("ACTIVITY","Share Icon CLicked");

        analytics.saveEvent("job_share",var);

        String deepLink = "https://app.jobsite.example/single_job_description?id="+userInfo.getSelectedJobId();
        String dynamicLink = "https://link.jobsite.example";

        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(deepLink))
                .setDomainUriPrefix(dynamicLink)
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.shomvob.app").setMinimumVersion(163).build())
                .setGoogleAnalyticsParameters(new DynamicLink.GoogleAnalyticsParameters.Builder().setSource(auth.getUSER_ID()).setMedium("android_app").setCampaign("user_generated").build())
                .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder().setTitle(userInfo.getJobTitle()+" - "+userInfo.getCompanyName()).setDescription("").setImageUrl(Uri.parse("https://storage.jobsite.example/storage/v1/object/public/job-sharing/Share-UI.png")).build())
                .buildShortDynamicLink()
                .addOnSuccessListener(new OnSuccessListener<ShortDynamicLink>() {
                    @Override
                    public void onSuccess(ShortDynamicLink shortDynamicLink) {

                        String dynamicLinkUri = shortDynamicLink.getShortLink().toString();

                        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Download this App");
                        // This second EXTRA_TEXT replaces the first, so the shared text is the
                        // short link alone.
                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, dynamicLinkUri);

                        startActivity(Intent.createChooser(sharingIntent, "Share Job"));
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // On failure, no chooser opens and the error is only printed.
                        e.printStackTrace();
                    }
                });

    }

    /**
     * When no screen sits below this one in the task, back opens home in a fresh task with the
     * new_user_info instead of closing the app; otherwise the default back behaviour runs.
     */
    @Override
    public void onBackPressed(){
        if(this.isTaskRoot()){
            Intent home_intent = new Intent(this,home.class);
            startActivity(home_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("info",userInfo));
        }else{
            super.onBackPressed();
        }
    }

}
