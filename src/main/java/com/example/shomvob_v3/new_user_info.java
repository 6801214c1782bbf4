/*
 * Holds one user's profile fields, the job or story currently selected, and the endpoint and token
 * strings, and wraps the backend calls the screens make. Nearly every request method builds a URL
 * from serverEndPoint plus a table or rpc path with eq. filters. It takes headers from
 * getTempHeaders (apikey plus a bearer access token from Session) or getTempHeaders2 (apikey
 * only), queues a Volley request through MySingleton, and reports through one of the small
 * listener interfaces declared near the end. URLs read instance fields such as user_id,
 * selectedJobId and selectedStoryId at call time, so setServerEndPoint and those setters have to
 * run before the matching request. The device-token flow chains getDeviceRegistrationToken2,
 * getDeviceRegistrationToken3, getAdId and, for a token not yet stored, isAdid before an insert or
 * a PATCH.
 */
package com.example.shomvob_v3;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.shomvob_v3.model.JobApplyQNA;
import com.example.shomvob_v3.model.PublicData11;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances cross component boundaries as a Parcelable, and only the fields named in writeToParcel
 * survive that trip. date_of_birth1, the utm fields, userId, companyId and the storage, REST and
 * auth base URLs come back at their field initializers, with userId null. A value set through
 * setSupabseEndPoint, for example, is therefore lost after unparcelling.
 */
public class new_user_info implements Parcelable {
    /**
     * Android reads parcelled instances back through this creator. createFromParcel hands the
     * Parcel to the protected constructor near the end of the class, whose read order must mirror
     * writeToParcel field for field.
     */
    public static final Parcelable.Creator<new_user_info> CREATOR = new Parcelable.Creator<new_user_info>() {
        @Override
        public new_user_info createFromParcel(Parcel in) {
            return new new_user_info(in);
        }

        @Override
        public new_user_info[] newArray(int size) {
            return new new_user_info[size];
        }
    };

    /**
     * String fields start as empty text rather than null, so URL concatenation and parcelling
     * produce "" for anything never set. A setter given null still stores null, and Java string
     * concatenation would then put the text null into a URL.
     */
    private String mobile="",user_id="",access_token="",name="";
    private String  date_of_birth = "",email="",gender = "";
    /**
     * edu_qul holds the numeric education id and edu_qul_txt its display label. The two are set
     * independently, so nothing here keeps the id and the label in step.
     */
    private int edu_qul=0;
    private String edu_qul_txt = "";
    private String sub_div = "";
    private String institute="";
    /**
     * The job-finding division and area ids and the work experience id are ints that pair with the
     * *_txt labels below. All of them are written to the parcel as decimal text and parsed back
     * with Integer.parseInt.
     */
    private int job_find_div = 0,job_find_area=0, work_experience = 0;
    private String work_experience_txt = "";
    private String job_find_div_txt = "";
    private String job_find_area_txt = "";
    /**
     * uniSelectedId and uniSelectedtxt hold a university row id and its label. This is the same
     * kind of id that getUni looks up and that getDropDownData reads from the id column of
     * university_list entries.
     */
    private int  uniSelectedId = 0;
    private String uniSelectedtxt="";
    /**
     * workTypeId and workTypeTxt follow the same id-plus-label pattern; getWorktype fetches the
     * job_type row for such an id.
     */
    private int workTypeId = 0;
    private String workTypeTxt = "";

    /**
     * profile_pic and cv keep whatever text the caller stores. getFileUrl does not read them; it
     * takes its file path as an argument.
     */
    private String profile_pic = "", cv = "";
    private Date date_of_birth1;

    /**
     * selectedJobId is the job that getSingleJobInfo, isApplied, getSavedJobInfo, insertNewJob and
     * updateSavedPostData put into their URLs or bodies. With the default 0, those calls address
     * job 0.
     */
    private int selectedJobId = 0;
    private String companyLogo = "",jobTitle="",companyName="";

    /**
     * selectedVideoUrl is carried through the parcel; no request method here reads it.
     */
    private String selectedVideoUrl = "";
    private String signUpEndPoint = BuildConfig.SERVER_URL + "auth/v1/signup";
    private String signUpUrl = BuildConfig.SERVER_URL + "auth/v1/signup";
    /**
     * flag11 is written only through setFlag11 and is read only when writing the parcel, as
     * decimal text.
     */
    private int flag11 = 0;
    /**
     * nid is normalised by setNid so that the text null becomes empty; the parcel copies whatever
     * is stored.
     */
    private String nid = "";
    /**
     * referCode and referralCode are separate fields with separate accessors, and both travel in
     * the parcel; setting one does not change the other.
     */
    private String referCode = "";
    private String  deepLink="",referralCode="";

    /**
     * isProfileCompleted and isFromApplyJob are int flags with no range check; any int set here
     * round-trips through the parcel as decimal text.
     */
    private int isProfileCompleted = 0;
    private int isFromApplyJob=0;

    //visited Link Data
    private String utmSource = "";
    /**
     * utmSource, utmMedium and utmCampaign are filled by visitedLinkData from the link's extras
     * and posted with the visit log. They are not parcelled, so they last only as long as this
     * instance.
     */
    private String utmMedium = "";
    private String utmCampaign = "";

    /**
     * expires_in is stored and parcelled but not consulted by any method here; isTokenValid reads
     * the expiry from Session instead.
     */
    private int expires_in = 0;
    /**
     * refreshToken is parcelled, but getNewToken sends the refresh token held in Session, not this
     * field.
     */
    private String refreshToken = "";
    private String publicDataUrl = "";
    /**
     * getFileUrl appends user_id and the requested path to this signing base, so files are
     * addressed inside a per-user folder.
     */
    private String supabaseStorageUrl = BuildConfig.SERVER_URL + "storage/v1/object/sign/app-bucket/";
    /**
     * No request is sent to this REST base. Only the label URL that getAppSettingsData passes to
     * apiCalled is built from it, and the requests themselves use serverEndPoint or fixed
     * BuildConfig.SERVER_URL paths.
     */
    private String supabseEndPoint = BuildConfig.SERVER_URL + "rest/v1/";
    /**
     * signIn appends token?grant_type=password and getNewToken appends
     * token?grant_type=refresh_token to this auth base.
     */
    private String supabseAuthEndPoint = BuildConfig.SERVER_URL + "auth/v1/";

    /**
     * userId is a separate field from user_id. The request builders read user_id or the Session's
     * user id, never this one, and it is not parcelled.
     */
    private String userId;
    /**
     * serverEndPoint is the base for most table and rpc URLs. It starts empty, so a request built
     * before setServerEndPoint has a bare relative URL such as job_listing?id=eq.5&select=*.
     */
    private  String serverEndPoint = "";


    //success story
    private int selectedStoryId = 0;

    /**
     * authEndPoint starts null and is the base that otpValidate appends to. quansInJson is the
     * Gson text of the question list, kept as one string so it can go into the parcel.
     */
    private String authEndPoint, quansInJson;
    /**
     * authToken is sent as the bearer token by otpValidate, separately from the Session access
     * token that getTempHeaders uses. redirectUrl is carried state only.
     */
    private String authToken = "",redirectUrl = "";

    /**
     * currentAddress and isReadTermsCondition are stored and parcelled, but no request here reads
     * them.
     */
    private String currentAddress = "";
    private int isReadTermsCondition = 0;

    private String appSettingsEndPoint = BuildConfig.SERVER_URL + "rest/v1/app_settings";

    public String getReferCode() {
        return referCode;
    }

    /**
     * The no-argument constructor leaves every field at its initializer. serverEndPoint stays
     * empty and authEndPoint stays null until the matching setters run.
     */
    public new_user_info() {
    }

    public void setReferCode(String referCode) {
        this.referCode = referCode;
    }

    public int getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(int expires_in) {
        this.expires_in = expires_in;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getNid() {
        return nid;
    }

    /**
     * The text null, which org.json's getString returns for a JSON null, is turned into an empty
     * string. A Java null argument fails with a NullPointerException at equals instead.
     */
    public void setNid(String nid) {
        if (!nid.equals("null"))
            this.nid = nid;
        else
            this.nid = "";
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     * Each call decodes quansInJson afresh with Gson into a new list, so edits to the returned
     * objects are kept only if the list is passed back to setQuans. If setQuans was never called,
     * quansInJson is null and Gson returns null rather than an empty list.
     */
    public ArrayList<JobApplyQNA> getQuans() {
        System.out.println(quansInJson);
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<JobApplyQNA>>(){}.getType();
        return gson.fromJson(quansInJson, listType);
    }

    /**
     * Serialising to JSON lets the question list ride through the parcel as a single string. A
     * null list is stored as the JSON text null, which getQuans decodes back to null.
     */
    public void setQuans(ArrayList<JobApplyQNA> quans) {
        Gson gson = new Gson();
        this.quansInJson = gson.toJson(quans);
    }

    public String getPublicDataUrl() {
        return publicDataUrl;
    }

    /**
     * getPublicDatas sends its GET to this URL, so it has to be set before that call.
     */
    public void setPublicDataUrl(String publicDataUrl) {
        this.publicDataUrl = publicDataUrl;
    }

    public String getSupabseEndPoint() {
        return supabseEndPoint;
    }

    /**
     * Replaces the REST base used for getAppSettingsData's label URL; the value is not parcelled.
     */
    public void setSupabseEndPoint(String supabseEndPoint) {
        this.supabseEndPoint = supabseEndPoint;
    }

    public int getUniSelectedId() {
        return uniSelectedId;
    }

    public void setUniSelectedId(int uniSelectedId) {
        this.uniSelectedId = uniSelectedId;
    }

    public String getUniSelectedtxt() {
        return uniSelectedtxt;
    }

    public void setUniSelectedtxt(String uniSelectedtxt) {
        this.uniSelectedtxt = uniSelectedtxt;
    }

    public int getWork_experience() {
        return work_experience;
    }

    public void setWork_experience(int work_experience) {
        this.work_experience = work_experience;
    }

    public String getCurrentAddress() {
        return currentAddress;
    }

    public void setCurrentAddress(String currentAddress) {
        this.currentAddress = currentAddress;
    }

    public int getSelectedStoryId() {
        return selectedStoryId;
    }

    public void setSelectedStoryId(int selectedStoryId) {
        this.selectedStoryId = selectedStoryId;
    }

    public String getAuthEndPoint() {
        return authEndPoint;
    }

    /**
     * otpValidate appends /otp/validate to this value when it builds its request.
     */
    public void setAuthEndPoint(String authEndPoint) {
        this.authEndPoint = authEndPoint;
    }

    /**
     * Builds text only and sends no request. A serverEndPoint of base/rest/v1/ gives
     * base/rest/v1/rpc/successful_job_application, and the success story card URL below follows
     * the same pattern.
     */
    public String getNewSuccessfulJobUrl(){return this.serverEndPoint+"rpc/successful_job_application";}
    public String getNewSuccessStoryCardUrl(){return this.serverEndPoint+"rpc/success_story_detail_card";}

    public String getWorkTypeTxt() {
        return workTypeTxt;
    }

    public void setWorkTypeTxt(String workTypeTxt) {
        this.workTypeTxt = workTypeTxt;
    }

    public int getWorkTypeId() {
        return workTypeId;
    }

    public void setWorkTypeId(int workTypeId) {
        this.workTypeId = workTypeId;
    }

    public String getWork_experience_txt() {
        return work_experience_txt;
    }

    public void setWork_experience_txt(String work_experience_txt) {
        this.work_experience_txt = work_experience_txt;
    }

    public int getIsFromApplyJob() {
        return isFromApplyJob;
    }

    public void setIsFromApplyJob(int isFromApplyJob) {
        this.isFromApplyJob = isFromApplyJob;
    }

    public void setIsProfileCompleted(int isProfileCompleted) {
        this.isProfileCompleted = isProfileCompleted;
    }

    public String getServerEndPoint() {
        return serverEndPoint;
    }

    public void setIsReadTermsCondition(int isReadTermsCondition) {
        this.isReadTermsCondition = isReadTermsCondition;
    }

    /**
     * Sets the base that most request methods prepend. It is parcelled, so it survives transfer to
     * another component; calls made before it is set use the empty default.
     */
    public void setServerEndPoint(String serverEndPoint) {
        this.serverEndPoint = serverEndPoint;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSupabaseStorageUrl() {
        return supabaseStorageUrl;
    }

    public int getIsProfileCompleted() {
        return isProfileCompleted;
    }

    public void setFlag11(int flag11) {
        this.flag11 = flag11;
    }

    public String getMobile() {
        return this.mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUser_id() {
        return this.user_id;
    }

    /**
     * user_id is read at request time by the file URL, job list, applied, saved-job, application,
     * answer, like and profile-update calls. Changing it points every later request of those kinds
     * at the new user.
     */
    public void setUser_id(String userid) {
        this.user_id = userid;
    }

    public String getAccess_token() {
        return this.access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate_of_birth() {
        return this.date_of_birth;
    }

    /**
     * Stores the date text exactly as given, with no parsing or validation.
     */
    public void setDate_of_birth(String date_of_birth) {
        this.date_of_birth = date_of_birth;

    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return this.gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getEdu_qul() {
        return this.edu_qul;
    }

    public void setEdu_qul(int edu_qul) {
        this.edu_qul = edu_qul;
    }

    /**
     * sub_div has a setter but no getter; its value still travels in the parcel.
     */
    public void setSub_div(String sub_div) {
        this.sub_div = sub_div;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public int getJob_find_div() {
        return job_find_div;
    }

    public void setJob_find_div(int job_find_div) {
        this.job_find_div = job_find_div;
    }

    public int getJob_find_area() {
        return job_find_area;
    }

    public void setJob_find_area(int job_find_area) {
        this.job_find_area = job_find_area;
    }

    public String getProfile_pic() {
        return this.profile_pic;
    }

    public void setProfile_pic(String profile_pic) {
        this.profile_pic = profile_pic;
    }

    public String getCv() {
        return this.cv;
    }

    public void setCv(String cv) {
        this.cv = cv;
    }

    // The URL of the CV the generator made last (its "data" answer).
    private String cvData = "";

    public String getCvData() {
        return cvData;
    }

    public void setCvData(String cvData) {
        this.cvData = cvData;
    }

    public String getJob_find_div_txt() {
        return job_find_div_txt;
    }

    public void setJob_find_div_txt(String job_find_div_txt) {
        this.job_find_div_txt = job_find_div_txt;
    }

    public String getJob_find_area_txt() {
        return job_find_area_txt;
    }

    public void setJob_find_area_txt(String job_find_area_txt) {
        this.job_find_area_txt = job_find_area_txt;
    }

    public String getEdu_qul_txt() {
        return edu_qul_txt;
    }

    public void setEdu_qul_txt(String edu_qul_txt) {
        this.edu_qul_txt = edu_qul_txt;
    }

    public int getSelectedJobId() {
        return this.selectedJobId;
    }

    public void setSelectedJobId(int selectedJobId) {
        this.selectedJobId = selectedJobId;
    }

    public String getCompanyLogo() {
        return this.companyLogo;
    }

    public void setCompanyLogo(String companyLogo) {
        this.companyLogo = companyLogo;
    }

    public String getJobTitle() {
        return this.jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getCompanyName() {
        return this.companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }


    public String getSelectedVideoUrl() {
        return this.selectedVideoUrl;
    }

    public void setSelectedVideoUrl(String selectedVideoUrl) {
        this.selectedVideoUrl = selectedVideoUrl;
    }

    public String getDeepLink() {
        return this.deepLink;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public void apiCalled(String getApi, String serverEndPoint, HashMap body, HashMap headers) {

    }

    /**
     * Fetches the public data rows from publicDataUrl with only the apikey header. With
     * refreshLink true it returns at once and neither listener method is called, so the caller
     * gets no callback in that case. Otherwise the first array element goes to onResponsePD, and a
     * network or HTTP failure goes to onError.
     */
    public void getPublicDatas(final VolleyRequestListenerPublicData volleyRequestListener, final Context context, boolean refreshLink) {
        if (refreshLink) {
            return;
        }
        String postUrl = publicDataUrl;
        HashMap<String, Object> postData = new HashMap<String, Object>();
        // The header map is built once here and captured by getHeaders below. The apikey read from
        // Session at this moment is the one sent, even if Session changes before Volley dispatches
        // the request.
        HashMap headers = getTempHeaders2(context);

        apiCalled("Get Public Data", postUrl, postData, headers);

        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.GET, this.publicDataUrl, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Starting from an empty object means onResponsePD is still called when
                        // the array is empty or its first element is not an object. In those cases
                        // getJSONObject(0) throws, the trace is printed and the listener receives
                        // {}.
                        JSONObject publicData = new JSONObject();
                        try {
                            publicData = response.getJSONObject(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        volleyRequestListener.onResponsePD(publicData);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyRequestListener.onError(error);
            }
        }) {
            // Most requests in this class override getHeaders this way, returning the map built
            // before the request was created rather than rebuilding it. otpValidate is the
            // exception: it builds its header at the moment Volley asks for it.
            @Override
            public Map getHeaders() throws AuthFailureError {
                return headers;
            }
        };
        // Queuing is asynchronous. This method returns before any listener call, and the listener
        // runs later from Volley's response delivery.
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Builds a fresh map on each call with the Session's apikey and a Bearer header from the
     * Session access token. Because Session is re-read on each call, requests built later pick up
     * whatever token Session holds then, while requests already queued keep the old token.
     */
    public HashMap getTempHeaders(Context context) {
        Session session = new Session(context);
        HashMap headers = new HashMap();
        headers.put("apikey", session.getAPI_KEY());
        headers.put("Authorization", "Bearer " + session.getACCESS_TOKEN());
        return headers;
    }

    /**
     * Same as getTempHeaders but without Authorization. It serves public data, questions, app
     * settings, sign in, token refresh and the visit log.
     */
    public HashMap getTempHeaders2(Context context) {
        Session session = new Session(context);
        HashMap headers = new HashMap();
        headers.put("apikey", session.getAPI_KEY());
        return headers;
    }

    /**
     * Turns one array of the public data object into dropdown entries, keeping only visible rows.
     * A missing key leaves an empty array and returns an empty list, and a key outside the six
     * handled ones still loops but adds nothing. Each branch reads its own column names;
     * topic_name is optional in five branches, and the university_list branch does not read it.
     */
    public ArrayList<PublicData11> getDropDownData(JSONObject jsonObject, String key) {
        JSONArray jsonDataArr = new JSONArray();
        try {
            jsonDataArr = jsonObject.getJSONArray(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayList<PublicData11> spinnerData = new ArrayList<>();
        for (int i = 0; i < jsonDataArr.length(); i++) {
            try {
                JSONObject obj = jsonDataArr.getJSONObject(i);
                // work_experience and education rows are filtered on is_visible_user_profile; the
                // other four keys filter on is_visible.
                if (key.equals("work_experience")) {
                    boolean is_visible_user_profile = obj.getBoolean("is_visible_user_profile");
                    if (is_visible_user_profile) {
                        int id = obj.getInt("id");
                        String experience = obj.getString("work_experience");
                        String experience_en = obj.getString("work_experience_en");
                        // This flag is re-read from the same key that passed the check above, so
                        // it is true whenever this line runs; the other branches do the same.
                        boolean isVisible = obj.getBoolean("is_visible_user_profile");
                        String topic_name = "";
						// topic_name may be absent. The swallowed exception leaves it as empty
						// text instead of dropping the row.
						try{
							topic_name = obj.getString("topic_name");
						}catch (Exception e){

						}

                        spinnerData.add(new PublicData11(id, experience, experience_en, isVisible, topic_name));
                    }

                } else if (key.equals("job_type")) {
                    boolean is_visible = obj.getBoolean("is_visible");
                    if (is_visible) {
                        int id = obj.getInt("id");
                        String jobType = obj.getString("job_type");
                        String job_type_en = obj.getString("job_type_en");
                        boolean isVisible = obj.getBoolean("is_visible");
                        String topic_name = "";
						try{
							topic_name = obj.getString("topic_name");
						}catch (Exception e){

						}

                        spinnerData.add(new PublicData11(id, jobType, job_type_en, isVisible, topic_name));
                    }

                } else if (key.equals("education")) {
                    boolean is_visible_user_profile = obj.getBoolean("is_visible_user_profile");
                    if (is_visible_user_profile) {
                        int id = obj.getInt("id");
                        String education = obj.getString("education");
                        String education_en = obj.getString("education_en");
                        boolean isVisible = obj.getBoolean("is_visible_user_profile");
                        // Education entries also carry is_university_required, which selects the
                        // six-argument PublicData11 constructor. A row missing that column throws
                        // and is skipped by the outer catch.
                        boolean is_university_required = obj.getBoolean("is_university_required");
                        String topic_name = "";
						try{
							topic_name = obj.getString("topic_name");
						}catch (Exception e){

						}

                        spinnerData.add(new PublicData11(id, education, education_en, isVisible, is_university_required, topic_name));
                    }

                } else if (key.equals("division")) {
                    boolean is_visible = obj.getBoolean("is_visible");
                    if (is_visible) {
                        // Division rows are keyed by division_id, not id, so the id given to
                        // PublicData11 comes from that column.
                        int id = obj.getInt("division_id");
                        String division = obj.getString("division");
                        String division_en = obj.getString("division_en");
                        boolean isVisible = obj.getBoolean("is_visible");
                        String topic_name = "";
						try{
							topic_name = obj.getString("topic_name");
						}catch (Exception e){

						}

                        spinnerData.add(new PublicData11(id, division, division_en, isVisible, topic_name));
                    }

                } else if (key.equals("district")) {
                    boolean is_visible = obj.getBoolean("is_visible");
                    if (is_visible) {
                        int idD = obj.getInt("district_id");
                        String districtD = obj.getString("district");
                        String district_en = obj.getString("district_en");
                        // District entries carry their parent division_id as an extra argument,
                        // which ties each district to an entry from the division key.
                        int division_id = obj.getInt("division_id");
                        boolean isVisible = obj.getBoolean("is_visible");
                        String topic_name = "";
						try{
							topic_name = obj.getString("topic_name");
						}catch (Exception e){

						}

                        spinnerData.add(new PublicData11(idD, districtD, district_en, division_id, isVisible, topic_name));
                    }

                } else if (key.equals("university_list")) {
                    // University rows read no topic_name and use the four-argument constructor.
                    // university_name_bn and university_name_en sit in the positions where the
                    // other branches put their two text columns.
                    boolean is_visible = obj.getBoolean("is_visible");
                    if (is_visible) {
                        int id = obj.getInt("id");
                        String university_name_bn = obj.getString("university_name_bn");
                        String university_name_en = obj.getString("university_name_en");
                        boolean isVisible = obj.getBoolean("is_visible");

                        spinnerData.add(new PublicData11(id, university_name_bn, university_name_en, isVisible));
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return spinnerData;
    }

    /**
     * Loads the extra application questions for one job listing: id 42 yields serverEndPoint +
     * job_list_extra_ques?select=*&job_listing_id=eq.42. The raw array goes to onResponseQna
     * unparsed, and only the apikey header is sent.
     */
    public void getQNAFromServer(final VolleyRequestListenerQNA volleyRequestListener, final Context context, int id){
        String postUrl = serverEndPoint+"job_list_extra_ques?select=*&" + "job_listing_id=eq." + id;
        HashMap<String, Object> postData = new HashMap<String, Object>();
        HashMap headers = getTempHeaders2(context);

        apiCalled("Get QNA Data", postUrl, postData, headers);

        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.GET,
                serverEndPoint+"job_list_extra_ques?select=*&" + "job_listing_id=eq." + id, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                volleyRequestListener.onResponseQna(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyRequestListener.onError(error);
            }

        }) {
            @Override
            public Map getHeaders() throws AuthFailureError {
                return headers;
            }
        };
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Posts the app secret to the fixed api/v2 app_settings route and folds the returned rows into
     * one map keyed by setting type. The Authorization header is replaced with the Session's
     * app-settings token exactly as stored, with no Bearer prefix added here. The postData map
     * feeds only apiCalled.
     */
    public void getAppSettingsData(final VolleyRequestListenerAppSettings volleyRequestListener, final Context context) {
        String postUrl =supabseEndPoint+ "app_settings?select=settings_data";
        Session session = new Session(context);
        HashMap<String, Object> postData = new HashMap<String, Object>();
        postData.put("app_secret", session.getAPP_SECRET());
        HashMap headers = getTempHeaders2(context);
        headers.put("Authorization", session.getAPP_SETTINGS_TOKEN());

        apiCalled("Get App Settings Data", postUrl, postData, headers);

        // The request body is the one-element array [{"app_secret": ...}] because JsonArrayRequest
        // takes its body as a JSONArray.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_secret", session.getAPP_SECRET());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray data = new JSONArray();
        data.put(jsonObject);

        // The URL is built from BuildConfig.SERVER_URL, so this call depends on neither
        // serverEndPoint nor supabseEndPoint.
        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.POST,
                BuildConfig.SERVER_URL + "api/v2/app_settings?select=settings_data", data, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                int len = response.length();
                // the settings carry auth tokens, so only their count is logged
                Log.i("TAG", "onResponseAS: " + len + " entries");
                HashMap appSettings = new HashMap();
                for (int i = 0; i < len; i++) {
                    try {
                        JSONObject obj = response.getJSONObject(i);

                        // app_endpoint and public_data values are kept as strings under their own
                        // type name. Types that no branch names are dropped, and a later entry
                        // with the same type replaces an earlier one.
                        if (obj.getJSONObject("settings_data").getString("type").equals("app_endpoint") || obj.getJSONObject("settings_data").getString("type").equals("public_data")) {
                            appSettings.put(obj.getJSONObject("settings_data").getString("type"), obj.getJSONObject("settings_data").getString("value"));
                        } else if (obj.getJSONObject("settings_data").getString("type").equals("valid_app_versions")) {
                            String key = obj.getJSONObject("settings_data").getString("type");
                            JSONArray obj1 = obj.getJSONObject("settings_data").getJSONArray("value");
                            ArrayList arr = new ArrayList();
                            for (int j = 0; j < obj1.length(); j++) {
                                arr.add(obj1.getInt(j));
                            }
                            appSettings.put(key, arr);
                        } else if (obj.getJSONObject("settings_data").getString("type").equals("auth_end_point_v2")) {
                            appSettings.put("auth_endpoint", obj.getJSONObject("settings_data").getString("value"));
                        } else if (obj.getJSONObject("settings_data").getString("type").equals("token_for_auth_v2")) {
                            appSettings.put("auth_token", obj.getJSONObject("settings_data").getString("value"));
                        }
                    } catch (JSONException e) {
                        // A malformed entry is skipped and the loop continues. onResponseAS is
                        // called once after the loop, with an empty map when nothing matched.
                        e.printStackTrace();
                    }

                }
                volleyRequestListener.onResponseAS(appSettings);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyRequestListener.onError(error);
            }

        }) {
            @Override
            public Map getHeaders() throws AuthFailureError {
                return headers;
            }
        };
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }


    /**
     * Asks the storage signing endpoint for a signed link to a file in this user's folder and
     * hands back the signedURL field. If the response lacks that field, the trace is printed and
     * neither listener method runs.
     */
    public void getFileUrl(final VolleyRequestListenerStorageFileUrl volleyRequestListener, final Context context, String filePath) {

        HashMap<String, Object> postData = new HashMap<String, Object>();
        postData.put("expiresIn", 3600);
        // The pieces are joined without adding a slash, so filePath must bring its own leading
        // separator: user_id u1 with /cv.pdf gives the base followed by u1/cv.pdf.
        String postUrl = supabaseStorageUrl + this.user_id + filePath;
        HashMap headers = getTempHeaders(context);

        apiCalled("Get File Url", postUrl, postData, headers);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, supabaseStorageUrl + this.user_id + filePath, new JSONObject(postData),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            volleyRequestListener.onResponseurl(response.getString("signedURL"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyRequestListener.onError(error);
            }

        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Calls the custom_job_listing rpc with the body [{"user_id_data": user_id}] and passes the
     * raw result array on. The list returned depends on the current user_id.
     */
    public void getJobPost(final VolleyRequestListenerJobPosts volleyRequestListener, final Context context,String postRouteN) {
        Session session = new Session(context);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id_data", this.user_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray data = new JSONArray();
        data.put(jsonObject);

        String postUrl = this.serverEndPoint + "rpc/custom_job_listing";
        HashMap<String, Object> postData = new HashMap<String, Object>();
        postData.put("Data", data);
        HashMap headers = getTempHeaders(context);


        apiCalled("Get Single Job Info", postUrl, postData, headers);
        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.POST, this.serverEndPoint + "rpc/custom_job_listing", data,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        volleyRequestListener.onResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyRequestListener.onError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }
    /**
     * Fetches the ad carousel banners, meaning the app_banner rows whose carousel_type is
     * ad_carousel and whose is_visible2 is true. It reuses the job-posts listener type, so the raw
     * array goes to onResponse.
     */
    public void getAdCarouselsData(final VolleyRequestListenerJobPosts volleyRequestListener, final Context context) {


        String postUrl = this.serverEndPoint + "app_banner";
        HashMap<String, Object> postData = new HashMap<String, Object>();
        postData.put("Data", "");
        HashMap headers = getTempHeaders(context);


        apiCalled("Get Ad Carousel Data", postUrl, postData, headers);
        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.GET, this.serverEndPoint + "app_banner?select=*&carousel_type=eq.ad_carousel&is_visible2=eq.true", null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        volleyRequestListener.onResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyRequestListener.onError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Reads every job application status row, ordered by id ascending, so the listener receives
     * the stages in id order.
     */
    public void getJobStatusStage(final VolleyRequestListenerJobStatusStage volleyRequestListener, final Context context) {
        String url = serverEndPoint + "job_application_status?select=*&order=id.asc";
        HashMap headers = getTempHeaders(context);

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        volleyRequestListener.onResponseJobStatusStage(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyRequestListener.onError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };
        MySingleton.getInstance(context).addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Loads the job_listing row for selectedJobId and delivers only the first row. An empty result
     * makes getJSONObject(0) throw, the trace is printed and neither listener method runs, so a
     * missing job produces no callback.
     */
    public void getSingleJobInfo(final VolleyRequestListener1 volleyRequestListener, final Context context) {
        String url = serverEndPoint + "job_listing?id=eq." + this.selectedJobId + "&select=*";
        HashMap<String, Object> postData = new HashMap<String, Object>();
        HashMap headers = getTempHeaders(context);

        apiCalled("Get Single Job Info", url, postData, headers);

        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            volleyRequestListener.onResponse(response.getJSONObject(0));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyRequestListener.onError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }

        };
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Looks up one education row by id, selecting id, education and is_university_required. As
     * with the division, district, university, job type and experience lookups below, an empty
     * result ends in a printed trace with no callback.
     */
    public void getEdu(final VolleyRequestListener1 volleyRequestListener, final Context context,int id) {
        String url = serverEndPoint + "education?id=eq." + id + "&select=id,education,is_university_required";
        HashMap<String, Object> postData = new HashMap<String, Object>();
        HashMap headers = getTempHeaders(context);

        apiCalled("Get education text", url, postData, headers);

        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            volleyRequestListener.onResponse(response.getJSONObject(0));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyRequestListener.onError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }

        };
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Fetches id and division text for one division row, filtering on its id column.
     */
    public void getDiv(final VolleyRequestListener1 volleyRequestListener, final Context context,int id) {
        String url = serverEndPoint + "division?id=eq." + id + "&select=id,division";
        HashMap headers = getTempHeaders(context);

        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            volleyRequestListener.onResponse(response.getJSONObject(0));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyRequestListener.onError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }

        };
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);

    }


    /**
     * Same single-row pattern for a district, selecting id and district.
     */
    public void getDis(final VolleyRequestListener1 volleyRequestListener, final Context context,int id) {
        String url = serverEndPoint + "district?id=eq." + id + "&select=id,district";
        HashMap headers = getTempHeaders(context);

        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            volleyRequestListener.onResponse(response.getJSONObject(0));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyRequestListener.onError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }

        };
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Same single-row pattern for a university, selecting id and university_name_bn; the full
     * response is printed to standard output before the first row is taken.
     */
    public void getUni(final VolleyRequestListener1 volleyRequestListener, final Context context,int id) {
        String url = serverEndPoint + "university_list?id=eq." + id + "&select=id,university_name_bn";
        HashMap headers = getTempHeaders(context);

        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                       System.out.println(response);
                        try {
                            volleyRequestListener.onResponse(response.getJSONObject(0));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyRequestListener.onError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }

        };
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Same single-row pattern for a job_type row, selecting id and job_type.
     */
    public void getWorktype(final VolleyRequestListener1 volleyRequestListener, final Context context,int id) {
        String url = serverEndPoint + "job_type?id=eq." + id + "&select=id,job_type";
        HashMap<String, Object> postData = new HashMap<String, Object>();
        HashMap headers = getTempHeaders(context);

        apiCalled("Get Work Type", url, postData, headers);

        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            volleyRequestListener.onResponse(response.getJSONObject(0));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyRequestListener.onError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }

        };
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Same single-row pattern for a work_experience row, selecting id and work_experience.
     */
    public void getExperience(final VolleyRequestListener1 volleyRequestListener, final Context context,int id) {
        String url = serverEndPoint + "work_experience?id=eq." + id + "&select=id,work_experience";
        HashMap<String, Object> postData = new HashMap<String, Object>();
        HashMap headers = getTempHeaders(context);

        apiCalled("Get Experience", url, postData, headers);

        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            volleyRequestListener.onResponse(response.getJSONObject(0));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyRequestListener.onError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }

        };
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Reports whether the current user already applied to selectedJobId; any user_job row matching
     * both user_id and job_listing counts as applied. Example: user_id u1 and job 7 query
     * user_job?user_id=eq.u1&job_listing=eq.7&select=id, and one row gives true while none gives
     * false.
     */
    public void isApplied(final VolleyRequestListenerIsValid volleyRequestListener, final Context context) {
        String url = serverEndPoint + "user_job?user_id=eq." + this.user_id + "&job_listing=eq." + this.selectedJobId + "&select=id";
        HashMap<String, Object> postData = new HashMap<String, Object>();
        HashMap headers = getTempHeaders(context);

        apiCalled("Checking Apply Status", url, postData, headers);

        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (response.length() == 0) {
                            volleyRequestListener.onResponse(false);
                        } else {
                            volleyRequestListener.onResponse(true);

                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyRequestListener.onError(error);

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }

        };
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Builds a map from job listing id to saved_job_status for every saved_jobs row of user_id. If
     * two rows share a job_listing, the later one in the response wins.
     */
    public void getSavedJobData(final VolleyRequestListenerSaveJobStatus volleyRequestListener, final Context context) {
        String url = this.serverEndPoint + "saved_jobs?user_id=eq." + this.user_id + "&select=job_listing, saved_job_status";
        HashMap<String, Object> postData = new HashMap<String, Object>();
        HashMap headers = getTempHeaders(context);

        apiCalled("Get Saved Job Data", url, postData, headers);

        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.GET, this.serverEndPoint + "saved_jobs?user_id=eq." + this.user_id + "&select=job_listing, saved_job_status", null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        HashMap<Integer, String> jobListingSaveStatus = new HashMap<>();
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = response.getJSONObject(i);
                                // A row whose job_listing or saved_job_status cannot be read is
                                // skipped, and the map is still delivered with the remaining rows.
                                jobListingSaveStatus.put(obj.getInt("job_listing"), obj.getString("saved_job_status"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        volleyRequestListener.onResponse(jobListingSaveStatus);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyRequestListener.onError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }

        };
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Posts a new firebase_token row built from the caller's map. Success and failure both end in
     * onOtpResponse, so the caller cannot tell them apart, and this method never calls onError.
     */
    public void insertDeviceRegistrationToken(final VolleyRequestListener volleyRequestListener, final Context context, HashMap postData) {
        Session session = new Session(context);
        String postUrl = this.serverEndPoint + "firebase_token";
        HashMap<String, String> headers = getTempHeaders(context);

        apiCalled("Insert Device Registration Token", postUrl, postData, headers);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, this.serverEndPoint + "firebase_token", new JSONObject(postData),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        volleyRequestListener.onOtpResponse();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyRequestListener.onOtpResponse();
            }

        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Looks up the firebase_token rows whose device_adid equals adid and passes the raw array on.
     * getAdId treats a non-empty array as meaning the device already has a row.
     */
    public void isAdid(final VolleyRequestListenerReferLink volleyRequestListener, final Context context,String adid) {
        String url = this.serverEndPoint + "firebase_token?select=id&device_adid=eq." + adid;
        HashMap<String, Object> postData = new HashMap<String, Object>();
        HashMap headers = getTempHeaders(context);

        apiCalled("Checking AdId", url, postData, headers);

        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.GET,
                this.serverEndPoint + "firebase_token?select=id&device_adid=eq." + adid, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        volleyRequestListener.onResponseRefer(response);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyRequestListener.onError(error);

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }

        };
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Reads the advertising id off the main thread, then writes the device row with device_adid,
     * fcm_token and the Session's user id. With update true it PATCHes the row matching the FCM
     * token; otherwise it asks isAdid whether the ad id is known, then PATCHes by ad id or inserts
     * a new row. If the ad id cannot be read, nothing is sent.
     */
    public void getAdId(final Context context, String token, boolean update){
        Session session = new Session(context);
        // AdvertisingIdClient.getAdvertisingIdInfo blocks and must not run on the main thread, so
        // the lookup goes in doInBackground. onPostExecute runs back on the main thread to start
        // the Volley calls.
        new AsyncTask<Void, Void, String>(){

            @Override
            protected String doInBackground(Void... voids) {
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // adInfo stays null when the lookup above failed
                String id = null;
                try {
                    // The NullPointerException catch turns a failed lookup into a null return,
                    // which onPostExecute treats as nothing to send.
                    id = adInfo.getId();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                return id;
            }

            @Override
            protected void onPostExecute(String id) {
                if (id!=null){
                    HashMap postData = new HashMap();
                    postData.put("device_adid",id);
                    postData.put("fcm_token",token);
                    // The user id comes from Session rather than from the user_id field of this
                    // object.
                    postData.put("user_id", session.getUSER_ID());
                    // update true means the row is addressed by its fcm_token; errors from that
                    // PATCH are only printed.
                    if (update){
                        updateDeviceRegistrationToken(new VolleyRequestListener() {
                            @Override
                            public void onOtpResponse() {

                            }

                            @Override
                            public void onError(VolleyError error) {
                                System.out.println(error);
                            }
                        },context,postData,token);
                    }
                    else {
                        isAdid(new VolleyRequestListenerReferLink() {
                            @Override
                            public void onResponseRefer(JSONArray response) {
                                // A known ad id means this device already has a row, so that row
                                // is PATCHed by device_adid with the new token and user id;
                                // otherwise a new row is inserted. Lookup errors are ignored, so a
                                // failed lookup writes nothing.
                                if (response.length() > 0) {
                                    updateDeviceRegistrationToken2(new VolleyRequestListener() {
                                        @Override
                                        public void onOtpResponse() {

                                        }

                                        @Override
                                        public void onError(VolleyError error) {

                                        }
                                    },context,postData,id);
                                }
                                else {
                                    insertDeviceRegistrationToken(new VolleyRequestListener() {
                                        @Override
                                        public void onOtpResponse() {

                                        }

                                        @Override
                                        public void onError(VolleyError error) {
                                            System.out.println(error);
                                        }
                                    },context,postData);
                                }
                            }

                            @Override
                            public void onError(VolleyError error) {

                            }
                        }, context, id);
                    }

                }
            }
        }.execute();
    }

    /**
     * PATCHes the firebase_token rows whose fcm_token equals the given token with the caller's
     * map. As with the insert, both success and error end in onOtpResponse.
     */
    public void updateDeviceRegistrationToken(final VolleyRequestListener volleyRequestListener, final Context context, HashMap postData,String fcm_token) {
        Session session = new Session(context);
        String postUrl = this.serverEndPoint + "firebase_token?fcm_token=eq."+fcm_token;
        HashMap<String, String> headers = getTempHeaders(context);

        apiCalled("Update Device Registration Token", postUrl, postData, headers);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PATCH, this.serverEndPoint + "firebase_token?fcm_token=eq."+fcm_token, new JSONObject(postData),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        volleyRequestListener.onOtpResponse();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyRequestListener.onOtpResponse();
            }

        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);

    }
    /**
     * Same PATCH keyed by device_adid instead of fcm_token, so the row for this device receives
     * the new token even after the token has changed.
     */
    public void updateDeviceRegistrationToken2(final VolleyRequestListener volleyRequestListener, final Context context, HashMap postData,String adid) {
        String postUrl = this.serverEndPoint + "firebase_token?device_adid=eq."+adid;
        HashMap<String, String> headers = getTempHeaders(context);

        apiCalled("Update Device Registration Token", postUrl, postData, headers);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PATCH, this.serverEndPoint + "firebase_token?device_adid=eq."+adid, new JSONObject(postData),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        volleyRequestListener.onOtpResponse();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyRequestListener.onOtpResponse();
            }

        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);

    }
    /**
     * Fetches the fcm_token values stored for the Session's user id and passes the raw rows on.
     */
    public void getDeviceRegistrationToken(final VolleyRequestListenerFCMToken volleyRequestListener, final Context context){
        Session session = new Session(context);
        String url = this.serverEndPoint + "firebase_token?select=fcm_token&user_id=eq." + session.getUSER_ID();
        HashMap<String, Object> postData = new HashMap<String, Object>();
        HashMap headers = getTempHeaders(context);

        apiCalled("Is User Id in FCM Token Table", url, postData, headers);

        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.GET,
                this.serverEndPoint + "firebase_token?select=fcm_token&user_id=eq." + session.getUSER_ID(),
                null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                volleyRequestListener.onResponseFcm(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyRequestListener.onError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }

        };
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }
    /**
     * Checks whether a given FCM token is already stored, selecting only id.
     * getDeviceRegistrationToken2 uses the row count to choose between update and insert.
     */
    public void getDeviceRegistrationToken3(final VolleyRequestListenerFCMToken volleyRequestListener, final Context context,String fcmToken) {
        String url = this.serverEndPoint + "firebase_token?select=id&fcm_token=eq." + fcmToken;
        HashMap<String, Object> postData = new HashMap<String, Object>();
        HashMap headers = getTempHeaders(context);

        apiCalled("Is Device Registration Token in FCM Token Table", url, postData, headers);

        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.GET,
                this.serverEndPoint + "firebase_token?select=id&fcm_token=eq." + fcmToken,
                null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                volleyRequestListener.onResponseFcm(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyRequestListener.onError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }

        };
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }
    /**
     * Starts the device-registration flow. It gets the current FCM token, looks it up with
     * getDeviceRegistrationToken3, then calls getAdId with update true when a row exists and false
     * when none does. An unsuccessful token task or a failed lookup stops the flow silently.
     */
    public void getDeviceRegistrationToken2(final Context context) {
        Session session = new Session(context);
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }
                        final String token = task.getResult().getToken();

                        getDeviceRegistrationToken3(new VolleyRequestListenerFCMToken() {
                            @Override
                            public void onResponseFcm(JSONArray response) {
                                if (response.length()>0) {
                                    getAdId(context,token,true);

                                } else {
                                    getAdId(context,token,false);
                                }
                            }

                            @Override
                            public void onError(VolleyError error) {

                            }
                        }, context,token);
                    }
                });
    }

    /**
     * Runs getDeviceRegistrationToken2; nothing is reported back to the caller.
     */
    public void checkDeviceRegistrationToken(final Context context) {

       getDeviceRegistrationToken2(context);

    }

    public void logForDynamicLink(String name, String msg, Bundle extras){
    }

    /**
     * Logs a visit through a link. It takes the utm values from the extras, gets the FCM token and
     * advertising id, and posts them with the user id and visitedLink to user_visit_link_log.
     * Nothing is posted when the token task fails or the ad id is unavailable.
     */
    public void visitedLinkData(Context context, String visitedLink, Bundle extras) {
        // A null extras throws here and is caught, leaving each utm field with its previous value.
        // A Bundle without the key returns null, and that null is what goes into the request body.
        try{
            this.utmSource = extras.getString("utm_source");
        }catch(Exception e){
        }
        try{
            this.utmMedium = extras.getString("utm_medium");
        }catch (Exception e){
        }
        try{
            this.utmCampaign = extras.getString("utm_campaign");
        }catch (Exception e){
        }
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }
                        final String token = task.getResult().getToken();

                        Session session = new Session(context);
                        new AsyncTask<Void, Void, String>(){

                            @Override
                            protected String doInBackground(Void... voids) {
                                AdvertisingIdClient.Info adInfo = null;
                                try {
                                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                                } catch (GooglePlayServicesNotAvailableException e) {
                                    e.printStackTrace();
                                } catch (GooglePlayServicesRepairableException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                // adInfo stays null when the lookup above failed
                                String id = null;
                                try {
                                    id = adInfo.getId();
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }

                                return id;
                            }

                            @Override
                            protected void onPostExecute(String id) {
                                if (id!=null){
                                    HashMap postData = new HashMap();
                                    postData.put("device_adid", id);
                                    postData.put("fcm_token", token);
                                    // A Session user id that is null or the text null is replaced
                                    // by a null entry, so such visits are logged without a user
                                    // id.
                                    if (session.getUSER_ID()!=null && !session.getUSER_ID().equals("null")){
                                        postData.put("user_id", session.getUSER_ID());
                                    }
                                    else postData.put("user_id", null);
                                    postData.put("utm_source", utmSource);
                                    postData.put("utm_medium", utmMedium);
                                    postData.put("utm_campaign", utmCampaign);
                                    // The utm fields are read here, when onPostExecute runs after
                                    // the async token and ad-id steps. A second visitedLinkData
                                    // call in between would change what this post sends.
                                    postData.put("visit_link", visitedLink);
                                    insertVisitedLinkData(new VolleyRequestListener() {
                                        @Override
                                        public void onOtpResponse() {

                                        }

                                        @Override
                                        public void onError(VolleyError error) {

                                        }
                                    },context,postData);
                                }
                            }
                        }.execute();
                    }
                });
    }

    /**
     * Posts the visit row to a fixed rest/v1 path on BuildConfig.SERVER_URL with only the apikey
     * header, so it depends on neither serverEndPoint nor a user access token.
     */
    public void insertVisitedLinkData(final VolleyRequestListener volleyRequestListener, final Context context,HashMap postData) {
        String postUrl = BuildConfig.SERVER_URL + "rest/v1/user_visit_link_log";
        HashMap<String, String> headers = getTempHeaders2(context);

        apiCalled("Insert Visited Link", postUrl, postData, headers);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, postUrl, new JSONObject(postData),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        volleyRequestListener.onOtpResponse();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyRequestListener.onError(error);
            }

        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);

    }


    /**
     * Records an application to selectedJobId for user_id by posting job_listing, user_id and
     * status 1 to user_job.
     */
    public void insertNewJob(final VolleyRequestListener volleyRequestListener, final Context context) {
        Session session = new Session(context);

        HashMap postData = new HashMap();
        postData.put("job_listing", this.selectedJobId);
        postData.put("user_id", this.user_id);
        postData.put("status", 1);


        String postUrl = this.serverEndPoint + "user_job";
        HashMap headers = getTempHeaders(context);

        apiCalled("Insert User Job", postUrl, postData, headers);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, this.serverEndPoint + "user_job", new JSONObject(postData),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        volleyRequestListener.onOtpResponse();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An accepted insert answers with an empty body, which Volley reports as a ParseError.
                if (error instanceof ParseError) volleyRequestListener.onOtpResponse();
                else volleyRequestListener.onError(error);
            }

        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);

    }


    /**
     * Converts each answered question into {job_list_extra_ques_id, answer, user_id} and posts
     * them all in one array to job_list_extra_ques_ans; an empty list posts [].
     */
    public void insertQuAns(final VolleyRequestListener volleyRequestListener, final Context context, ArrayList<JobApplyQNA> quans) {

        JSONArray EditedArray = new JSONArray();
        for (JobApplyQNA qna:quans) {
            JSONObject jsonObj = new JSONObject();
            try {
                // Each put has its own catch, so a failure while building the answer still leaves
                // the question id and user_id in that element.
                jsonObj.put("job_list_extra_ques_id", qna.getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                Gson gson = new Gson();
                // The options are round-tripped through Gson JSON into a JSONArray so they can be
                // indexed below.
                JSONArray arrOptions = gson.fromJson(gson.toJson(qna.getOptions()), new TypeToken<JSONArray>() {}.getType());
                String answer = "";
                if (qna.getTypes() == 1) {
                    // Type 1 answers hold an option index as text, so an answer of 2 selects
                    // element 2 of arrOptions, which Gson then serialises. The answer must
                    // therefore be numeric, and an index past the end raises a JSONException that
                    // leaves this element without an answer.
                    String val = gson.toJson(arrOptions.get(Integer.parseInt(qna.getAnswer())));
                    // split with limit 2 cuts only at the first colon, so any later colons stay in
                    // the kept text, which is then parsed as the answer object.
                    answer = val.split(":",2)[1];
                } else {
                    // Any other type wraps the free text as {"id": 1, "option": text}. The text is
                    // inserted without escaping, so it must not contain characters that would
                    // break the JSON.
                    answer = "{\"id\": 1,\"option\": \""+qna.getAnswer()+"\"}";
                }
                System.out.println("qq -->>>>> "+answer);
                // new JSONObject parses the answer text, so the stored answer is a nested object,
                // not a string.
                jsonObj.put("answer", new JSONObject(answer));
                System.out.println(jsonObj);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonObj.put("user_id", user_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EditedArray.put(jsonObj);
        }

        String postUrl = this.serverEndPoint + "job_list_extra_ques_ans";
        HashMap<String, Object> postData = new HashMap<String, Object>();
        postData.put("Data", EditedArray);
        HashMap headers = getTempHeaders(context);

        apiCalled("Insert Question Ans.", postUrl, postData, headers);

        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.POST, this.serverEndPoint + "job_list_extra_ques_ans", EditedArray,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        volleyRequestListener.onOtpResponse();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error);
                // An accepted insert answers with an empty body, which Volley reports as a ParseError.
                if (error instanceof ParseError) volleyRequestListener.onOtpResponse();
                else volleyRequestListener.onError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Maps the like state for user_id and selectedStoryId to one of three strings. No row gives
     * like, a row with is_liked true gives liked, and a row with is_liked false gives r_like.
     */
    public void getJobLikedInfo(final VolleyRequestListener3 volleyRequestListener, final Context context) {
        String url = serverEndPoint + "success_story_like_data?user_id=eq." + this.user_id + "&story_id=eq." + this.selectedStoryId + "&select=is_liked";
        HashMap<String, Object> postData = new HashMap<String, Object>();
        HashMap headers = getTempHeaders(context);

        apiCalled("Get Success Story Like Data", url, postData, headers);

        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            if (response.length() == 0)
                                volleyRequestListener.onResponse("like");
                            else {
                                if (response.getJSONObject(0).getBoolean("is_liked"))
                                    volleyRequestListener.onResponse("liked");
                                else
                                    volleyRequestListener.onResponse("r_like");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyRequestListener.onError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }

        };
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Returns save when the user has no saved_jobs row for selectedJobId; otherwise it returns the
     * row's saved_job_status text unchanged. A row without that column prints a trace and calls
     * neither listener method.
     */
    public void getSavedJobInfo(final VolleyRequestListener2 volleyRequestListener, final Context context) {
        String url = this.serverEndPoint + "saved_jobs?user_id=eq." + this.user_id + "&job_listing=eq." + this.selectedJobId + "&select=saved_job_status";
        HashMap<String, Object> postData = new HashMap<String, Object>();
        HashMap headers = getTempHeaders(context);

        apiCalled("Get  Saved Job Data", url, postData, headers);

        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            if (response.length() == 0)
                                volleyRequestListener.onResponse("save");
                            else {
                                JSONObject obj = response.getJSONObject(0);
                                volleyRequestListener.onResponse(obj.getString("saved_job_status"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyRequestListener.onError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }

        };
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Inserts the caller-built like row as is; no field from this object is added to it.
     */
    public void insertLikedData(final VolleyRequestListener volleyRequestListener, final Context context, HashMap postData) {
        String postUrl = this.serverEndPoint + "success_story_like_data";
        HashMap<String, String> headers = getTempHeaders(context);

        apiCalled("Insert Success Story Like Data", postUrl, postData, headers);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, this.serverEndPoint + "success_story_like_data", new JSONObject(postData),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        volleyRequestListener.onOtpResponse();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An accepted write answers with an empty body, which Volley reports as a ParseError.
                if (error instanceof ParseError) volleyRequestListener.onOtpResponse();
                else volleyRequestListener.onError(error);
            }

        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * PATCHes the like row of user_id and selectedStoryId with the caller's map. A user with no
     * row, which getJobLikedInfo reports as like, has nothing for this PATCH to change.
     */
    public void updateLikedData(final VolleyRequestListener volleyRequestListener, final Context context, HashMap postData) {
        String postUrl = this.serverEndPoint + "success_story_like_data?user_id=eq." + this.user_id + "&story_id=eq." + this.selectedStoryId;
        HashMap<String, String> headers = getTempHeaders(context);

        apiCalled("Update Success Story Like Data", postUrl, postData, headers);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PATCH, this.serverEndPoint + "success_story_like_data?user_id=eq." + this.user_id + "&story_id=eq." + this.selectedStoryId, new JSONObject(postData),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        volleyRequestListener.onOtpResponse();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An accepted write answers with an empty body, which Volley reports as a ParseError.
                if (error instanceof ParseError) volleyRequestListener.onOtpResponse();
                else volleyRequestListener.onError(error);
            }

        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * PATCHes the success_story row whose id is selectedStoryId. The new count comes from the
     * caller's map; nothing is computed here.
     */
    public void updateLikeCount(final VolleyRequestListener volleyRequestListener, final Context context, HashMap postData) {
        String postUrl = this.serverEndPoint + "success_story?&id=eq." + this.selectedStoryId;
        HashMap<String, String> headers = getTempHeaders(context);

        apiCalled("Update Success Story Like Count Data", postUrl, postData, headers);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PATCH, this.serverEndPoint + "success_story?&id=eq." + this.selectedStoryId, new JSONObject(postData),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        volleyRequestListener.onOtpResponse();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An accepted write answers with an empty body, which Volley reports as a ParseError.
                if (error instanceof ParseError) volleyRequestListener.onOtpResponse();
                else volleyRequestListener.onError(error);
            }

        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Inserts a saved_jobs row from the caller's map, which covers the case where getSavedJobInfo
     * answered save because no row exists yet.
     */
    public void insertSavedPostData(final VolleyRequestListener volleyRequestListener, final Context context, HashMap postData) {
        String postUrl = this.serverEndPoint + "saved_jobs";
        HashMap<String, String> headers = getTempHeaders(context);

        apiCalled("Insert Saved Post Data", postUrl, postData, headers);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, this.serverEndPoint + "saved_jobs", new JSONObject(postData),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        volleyRequestListener.onOtpResponse();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An accepted write answers with an empty body, which Volley reports as a ParseError.
                if (error instanceof ParseError) volleyRequestListener.onOtpResponse();
                else volleyRequestListener.onError(error);
            }

        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * PATCHes the saved_jobs row matching user_id and selectedJobId. It is the counterpart of
     * insertSavedPostData for when getSavedJobInfo returned a stored status.
     */
    public void updateSavedPostData(final VolleyRequestListener volleyRequestListener, final Context context, HashMap postData) {
        String postUrl = this.serverEndPoint + "saved_jobs?user_id=eq." + this.user_id + "&job_listing=eq." + this.selectedJobId;
        HashMap<String, String> headers = getTempHeaders(context);

        apiCalled("Update Saved Post Data", postUrl, postData, headers);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PATCH, this.serverEndPoint + "saved_jobs?user_id=eq." + this.user_id + "&job_listing=eq." + this.selectedJobId, new JSONObject(postData),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        volleyRequestListener.onOtpResponse();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An accepted write answers with an empty body, which Volley reports as a ParseError.
                if (error instanceof ParseError) volleyRequestListener.onOtpResponse();
                else volleyRequestListener.onError(error);
            }

        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * PATCHes the user_profile row for user_id with the caller's fields and reports through
     * onOtpResponseUp, printing any error first.
     */
    public void updateUserData(final VolleyRequestListenerUpdate volleyRequestListener, final Context context, HashMap postData) {

        String postUrl = this.serverEndPoint + "user_profile?user_id=eq." + this.user_id;
        HashMap<String, String> headers = getTempHeaders(context);

        apiCalled("Update User Profile Data", postUrl, postData, headers);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PATCH, this.serverEndPoint + "user_profile?user_id=eq." + this.user_id, new JSONObject(postData),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        volleyRequestListener.onOtpResponseUp();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error);
                // An accepted update answers with an empty body, which Volley reports as a ParseError.
                if (error instanceof ParseError) volleyRequestListener.onOtpResponseUp();
                else volleyRequestListener.onError(error);
            }

        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);


    }

    /**
     * Loads the full profile row for the Session's user id, not the user_id field, and delivers
     * only the first row. An empty result prints a trace and calls neither listener method.
     */
    public void getOldUserInfo(final VolleyRequestListenerSignUP volleyRequestListener, final Context context) {
        Session session = new Session(context);
        final String postUrl = this.serverEndPoint + "user_profile?select=*&user_id=eq." + session.getUSER_ID();
        HashMap publicData = new HashMap();
        HashMap headers = getTempHeaders(context);

        apiCalled("User Profile Data", postUrl, publicData, headers);

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, postUrl, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    volleyRequestListener.onResponse(response.getJSONObject(0));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyRequestListener.onError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };
        MySingleton.getInstance(context).addToRequestQueue(jsonArrayRequest);

    }

    /**
     * Answers true when any user_profile row has the given username; only the row count matters.
     */
    public void isProfile(final VolleyRequestListenerIsProfile volleyRequestListener, final Context context,String username) {
        String url
                = this.serverEndPoint + "user_profile?select=id&" + "username=eq." + username;
        HashMap<String, Object> postData = new HashMap<String, Object>();
        HashMap headers = getTempHeaders(context);

        apiCalled("Checking Profile", url, postData, headers);

        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        volleyRequestListener.onResponse(response.length() > 0);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyRequestListener.onError(error);
            }

        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Answers true only when the user's row exists and its full_name is neither null nor the text
     * null. An empty array makes getJSONObject(0) throw, so name stays null and the answer is
     * false; this method therefore calls back even when no row exists.
     */
    public void isProfile2(final VolleyRequestListenerIsProfile volleyRequestListener, final Context context, String userId) {
        String url
                = this.serverEndPoint + "user_profile?select=full_name&" + "user_id=eq." + userId;
        HashMap<String, Object> postData = new HashMap<String, Object>();
        HashMap headers = getTempHeaders(context);

        apiCalled("Checking Profile", url, postData, headers);

        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        String name = null;
                        try {
                            name = response.getJSONObject(0).getString("full_name");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        volleyRequestListener.onResponse(response.length() > 0 && name != null && !name.equals("null"));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyRequestListener.onError(error);
            }

        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Same check on the district column: a row whose district is null or the text null gives
     * false, and any other value gives true. The response is logged first.
     */
    public void isProfile3(final VolleyRequestListenerIsProfile volleyRequestListener, final Context context,String userId) {
        String url
                = this.serverEndPoint + "user_profile?select=district&" + "user_id=eq." + userId;
        HashMap<String, Object> postData = new HashMap<String, Object>();
        HashMap headers = getTempHeaders(context);

        apiCalled("Checking Profile", url, postData, headers);

        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.i("TAG","Job shorting data: response data --> "+response);
                        String name = null;
                        try {
                            name = response.getJSONObject(0).getString("district");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        volleyRequestListener.onResponse(response.length() > 0 && name != null && !name.equals("null"));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyRequestListener.onError(error);
            }

        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Posts phone and otp to authEndPoint/otp/validate and passes the raw reply on. The header map
     * given to apiCalled is empty; the real Authorization header is built inside getHeaders.
     */
    public void otpValidate(final VolleyRequestListenerOtp volleyRequestListener, final Context context,String otpT) {
        HashMap postData = new HashMap();
        postData.put("phone", this.mobile);
        postData.put("otp", otpT);
        String postUrl=this.authEndPoint+"/otp/validate";
        HashMap<String, String> headers = new HashMap<>();

        apiCalled("OTP Validation", postUrl, postData, headers);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, this.authEndPoint+"/otp/validate", new JSONObject(postData),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        volleyRequestListener.onOtpResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyRequestListener.onError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // This header is built when Volley asks for it, so the authToken in effect at send
                // time is used rather than the one at call time.
                params.put("Authorization", "Bearer " + getAuthToken());
                return params;
            }
        };
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Requests a session with the password grant on the auth base, sending only the apikey header,
     * and hands the raw token reply to onResponse.
     */
    public void signIn(final VolleyRequestListenerSignUP volleyRequestListener, final Context context) {
        HashMap postData = new HashMap();
        postData.put("phone", this.mobile);
        postData.put("password", this.mobile);

        String postUrl =this.supabseAuthEndPoint + "token?grant_type=password";
        HashMap<String, String> headers = getTempHeaders2(context);

        apiCalled("Sign In", postUrl, postData, headers);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, this.supabseAuthEndPoint + "token?grant_type=password", new JSONObject(postData),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        volleyRequestListener.onResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyRequestListener.onError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }


    /**
     * Exchanges the Session's refresh token for new tokens and hands the reply to onResponsetoken.
     * This method stores nothing, so the new tokens reach getTempHeaders only once the caller
     * writes them to Session.
     */
    public void getNewToken(final VolleyRequestListenerToken volleyRequestListener, final Context context) {
        Log.i("Refresh Token Info","Refresh Token Called");
        Session session = new Session(context);
        HashMap postData = new HashMap();
        postData.put("refresh_token", session.getREFRESH_TOKEN());
        String postUrl = this.supabseAuthEndPoint + "token?grant_type=refresh_token";
        HashMap<String, String> headers = getTempHeaders2(context);

        apiCalled("New Refresh Token", postUrl, postData, headers);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                this.supabseAuthEndPoint+ "token?grant_type=refresh_token", new JSONObject(postData),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("Refresh Token Info","Refresh Token Called Successfully");
                        volleyRequestListener.onResponsetoken(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("Refresh Token Info","Refresh Token Called Failed");
                volleyRequestListener.onError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }
        };
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Returns epoch milliseconds. The Asia/Dhaka zone does not change getTimeInMillis, which gives
     * the same instant count in any zone.
     */
    public long getCurrentTime2() {
        return Calendar.getInstance(TimeZone.getTimeZone("Asia/Dhaka")).getTimeInMillis();
    }

    /**
     * Compares the Session expiry, parsed as epoch milliseconds, with the current time. Missing or
     * unparsable expiry text leaves 0, so the token counts as expired. Example: expiry 5000 and
     * now 4000 give true, while an expiry equal to now gives false.
     */
    public boolean isTokenValid(Context context) {

        Session session = new Session(context);
        Long tsLong = Calendar.getInstance(TimeZone.getTimeZone("Asia/Dhaka")).getTimeInMillis();
        long expair_time = 0;
        try {
            expair_time = Long.parseLong(session.getExpairTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return expair_time > tsLong;
    }

    public boolean isPublicDataExpire(Context context) {
        Session session = new Session(context);
        Long tsLong = Calendar.getInstance(TimeZone.getTimeZone("Asia/Dhaka")).getTimeInMillis();
        long time = 0;
        try {
            time = Long.parseLong(session.getPUBLIC_DATA_EXPIRE());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Loads the success_story row for selectedStoryId. Unlike the single-row lookups above, an
     * empty result still calls back, with an empty JSONObject.
     */
    public void getSingleStory(final VolleyRequestListenerSingleStory volleyRequestListener, final Context context) {
        String postUrl = this.serverEndPoint + "success_story?select=*&" + "id=eq." + this.selectedStoryId;
        HashMap<String, Object> postData = new HashMap<String, Object>();
        HashMap headers = getTempHeaders(context);

        apiCalled("Single Story", postUrl, postData, headers);

        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.GET, postUrl, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        JSONObject story = new JSONObject();
                        if (response.length() > 0) {
                            try {
                                story = response.getJSONObject(0);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        volleyRequestListener.onResponseSingleStory(story);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyRequestListener.onError(error);
            }

        }) {
            @Override
            public Map getHeaders() throws AuthFailureError {
                return headers;
            }
        };
        MySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Tags Firebase Analytics events with uid as the user id; the FirebaseAnalytics instance is
     * looked up on each call.
     */
    public void setFirebaseUserId(Context context, String uid){
        FirebaseAnalytics mFirebaseAnalytics;
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.setUserId(uid);
    }

    /**
     * Generic completion callback for the write calls. Despite its name, onOtpResponse is the
     * success signal for inserts, updates and device-token writes, and the device-token writes
     * also use it on failure.
     */
    public interface VolleyRequestListener {
        void onOtpResponse();

        void onError(VolleyError volleyError);
    }

    /**
     * Used by updateUserData alone; onOtpResponseUp also fires when the update's empty reply is
     * reported as a ParseError.
     */
    public interface VolleyRequestListenerUpdate {
        void onOtpResponseUp();

        void onError(VolleyError volleyError);
    }

    /**
     * Receives the raw reply of otpValidate.
     */
    public interface VolleyRequestListenerOtp {
        void onOtpResponse(JSONObject response);

        void onError(VolleyError volleyError);
    }

    /**
     * Shared by signIn, which passes its token reply, and getOldUserInfo, which passes the first
     * profile row.
     */
    public interface VolleyRequestListenerSignUP {
        void onResponse(JSONObject response);

        void onError(VolleyError volleyError);
    }

    /**
     * Carries the boolean answer of isProfile, isProfile2 and isProfile3.
     */
    public interface VolleyRequestListenerIsProfile {
        void onResponse(boolean isProfile);

        void onError(VolleyError volleyError);
    }

    /**
     * Receives the single row fetched by getSingleJobInfo and by the id lookups for education,
     * division, district, university, job type and experience.
     */
    public interface VolleyRequestListener1 {
        void onResponse(JSONObject response);

        void onError(VolleyError volleyError);
    }


    /**
     * Carries the save state from getSavedJobInfo: either save or the stored saved_job_status.
     */
    public interface VolleyRequestListener2 {
        void onResponse(String response);

        void onError(VolleyError volleyError);
    }

    /**
     * Carries the like state from getJobLikedInfo: like, liked or r_like.
     */
    public interface VolleyRequestListener3 {
        void onResponse(String response);

        void onError(VolleyError volleyError);
    }

    /**
     * Receives the map from job listing id to saved_job_status built by getSavedJobData.
     */
    public interface VolleyRequestListenerSaveJobStatus {
        void onResponse(HashMap<Integer, String> response);

        void onError(VolleyError volleyError);
    }

    /**
     * Receives the result of isApplied, which is true when an application row exists.
     */
    public interface VolleyRequestListenerIsValid {
        void onResponse(boolean valid);

        void onError(VolleyError volleyError);
    }

    /**
     * Receives the raw arrays from getJobPost and getAdCarouselsData.
     */
    public interface VolleyRequestListenerJobPosts {
        void onResponse(JSONArray response);

        void onError(VolleyError volleyError);
    }

    /**
     * Receives the raw firebase_token rows from isAdid.
     */
    public interface VolleyRequestListenerReferLink {
        void onResponseRefer(JSONArray response);

        void onError(VolleyError volleyError);
    }

    /**
     * Receives the settings map from getAppSettingsData. Values are Strings, except
     * valid_app_versions, which is a list of Integers.
     */
    public interface VolleyRequestListenerAppSettings {
        void onResponseAS(HashMap<String, Object> appSettings);

        void onError(VolleyError volleyError);
    }

    /**
     * Receives the first public data row, or an empty object when it could not be read.
     */
    public interface VolleyRequestListenerPublicData {
        void onResponsePD(JSONObject publicData);

        void onError(VolleyError volleyError);
    }

    /**
     * Receives the raw question rows from getQNAFromServer.
     */
    public interface VolleyRequestListenerQNA {
        void onResponseQna(JSONArray response);

        void onError(VolleyError volleyError);
    }


    /**
     * Receives the raw rows from getDeviceRegistrationToken and getDeviceRegistrationToken3.
     */
    public interface VolleyRequestListenerFCMToken {
        void onResponseFcm(JSONArray response);

        void onError(VolleyError volleyError);
    }

    /**
     * Receives the status rows from getJobStatusStage, in ascending id order.
     */
    public interface VolleyRequestListenerJobStatusStage {
        void onResponseJobStatusStage(JSONArray response);

        void onError(VolleyError volleyError);
    }

    /**
     * Receives the signedURL text from getFileUrl.
     */
    public interface VolleyRequestListenerStorageFileUrl {
        void onResponseurl(String responseUrl);

        void onError(VolleyError volleyError);
    }

    /**
     * Receives the raw token reply from getNewToken.
     */
    public interface VolleyRequestListenerToken {
        void onResponsetoken(JSONObject response);

        void onError(VolleyError volleyError);
    }

    /**
     * Receives the story row from getSingleStory, which may be an empty object.
     */
    public interface VolleyRequestListenerSingleStory {
        void onResponseSingleStory(JSONObject response);

        void onError(VolleyError volleyError);
    }

    public void toast(Context context, String text){
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * The returned Task is not observed, so a failed subscribe is not reported here; the same
     * holds for unsubscribeToTopic.
     */
    public void subscribeToTopic(String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    public void unsubscribeToTopic(String topic) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }


    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds the object in exactly the order writeToParcel wrote it. Parcel strings carry no
     * names, so a read out of step shifts every later field. Int fields were written as decimal
     * text and are parsed back, so a parcel in a different layout can throw NumberFormatException
     * here.
     */
    protected new_user_info(Parcel in) {
        this.mobile = in.readString();
        this.user_id = in.readString();
        this.access_token = in.readString();
        this.name = in.readString();

        this.date_of_birth = in.readString();
        this.email = in.readString();
        this.gender = in.readString();
        this.edu_qul = Integer.parseInt(in.readString());
        this.sub_div = in.readString();

        this.institute = in.readString();
        this.job_find_div = Integer.parseInt(in.readString());
        this.job_find_area = Integer.parseInt(in.readString());

        this.profile_pic = in.readString();
        this.cv = in.readString();
        this.job_find_area_txt = in.readString();
        this.job_find_div_txt = in.readString();
        this.edu_qul_txt = in.readString();

        this.selectedJobId = Integer.parseInt(in.readString());
        this.companyLogo = in.readString();
        this.companyName = in.readString();
        this.jobTitle = in.readString();
        this.selectedVideoUrl = in.readString();

        this.authEndPoint = in.readString();
        this.serverEndPoint = in.readString();
        this.nid = in.readString();
        // same order as writeToParcel
        this.refreshToken = in.readString();
        this.referCode = in.readString();
        this.publicDataUrl = in.readString();
        this.quansInJson = in.readString();

        // The five flag ints come next, in the same order as on the write side.
        this.flag11 = Integer.parseInt(in.readString());
        this.isProfileCompleted = Integer.parseInt(in.readString());
        this.isFromApplyJob = Integer.parseInt(in.readString());
        this.expires_in = Integer.parseInt(in.readString());
        this.isReadTermsCondition = Integer.parseInt(in.readString());


        this.work_experience = Integer.parseInt(in.readString());
        this.work_experience_txt = in.readString();
        this.uniSelectedId = Integer.parseInt(in.readString());
        this.uniSelectedtxt = in.readString();
        this.workTypeId = Integer.parseInt(in.readString());
        this.workTypeTxt = in.readString();
        this.selectedStoryId = Integer.parseInt(in.readString());
        this.deepLink = in.readString();
        this.referralCode = in.readString();
        this.authToken = in.readString();
        this.redirectUrl = in.readString();
        this.currentAddress = in.readString();
        this.cvData = in.readString();
    }

    /**
     * Writes every parcelled field as a String, converting ints through String.valueOf. A new
     * field must go in at the same position both here and in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int i) {

        dest.writeString(this.mobile);
        dest.writeString(this.user_id);
        dest.writeString(this.access_token);
        dest.writeString(this.name);

        dest.writeString(this.date_of_birth);
        dest.writeString(this.email);
        dest.writeString(this.gender);
        dest.writeString(String.valueOf(this.edu_qul));
        dest.writeString(this.sub_div);

        dest.writeString(this.institute);
        dest.writeString(String.valueOf(this.job_find_div));
        dest.writeString(String.valueOf(this.job_find_area));

        dest.writeString(this.profile_pic);
        dest.writeString(this.cv);
        dest.writeString(this.job_find_area_txt);
        dest.writeString(this.job_find_div_txt);
        dest.writeString(this.edu_qul_txt);


        dest.writeString(String.valueOf(this.selectedJobId));
        dest.writeString(this.companyLogo);
        dest.writeString(this.companyName);
        dest.writeString(this.jobTitle);
        dest.writeString(this.selectedVideoUrl);

        // authEndPoint may still be null here; writeString accepts null, and readString gives null
        // back on the other side.
        dest.writeString(this.authEndPoint);
        dest.writeString(this.serverEndPoint);
        dest.writeString(this.nid);
        dest.writeString(this.refreshToken);
        dest.writeString(this.referCode);
        dest.writeString(this.publicDataUrl);
        dest.writeString(this.quansInJson);

        dest.writeString(String.valueOf(this.flag11));
        dest.writeString(String.valueOf(this.isProfileCompleted));
        dest.writeString(String.valueOf(this.isFromApplyJob));
        dest.writeString(String.valueOf(this.expires_in));
        dest.writeString(String.valueOf(this.isReadTermsCondition));


        dest.writeString(String.valueOf(this.work_experience));
        dest.writeString(String.valueOf(this.work_experience_txt));
        dest.writeString(String.valueOf(this.uniSelectedId));
        dest.writeString(String.valueOf(this.uniSelectedtxt));
        dest.writeString(String.valueOf(this.workTypeId));
        dest.writeString(String.valueOf(this.workTypeTxt));
        dest.writeString(String.valueOf(this.selectedStoryId));
        dest.writeString(String.valueOf(this.deepLink));
        dest.writeString(this.referralCode);
        dest.writeString(this.authToken);
        dest.writeString(this.redirectUrl);
        dest.writeString(this.currentAddress);
        dest.writeString(this.cvData);
    }

    // The company of the job or company page on screen (company_profile_id); not parcelled.
    private int companyId = 0;

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }
}
