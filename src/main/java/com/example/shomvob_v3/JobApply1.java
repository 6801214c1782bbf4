/*
 * Runs the first step of a job application: it shows the job header, the user's name and mobile,
 * and a CV section that the job info response shows or hides depending on whether a CV is
 * mandatory. When a CV is needed and no download URL is known yet, getStorageUrl reads the user's
 * profile row to find or sign a stored CV. A picked PDF is uploaded through Retrofit, and after a
 * successful upload updateCvData writes the CV flag and cv_data to the profile while
 * getCvDownloadUrl signs the file for download. cvMandatory, isCV, cvData and cvDownloadUrl are
 * shared by these asynchronous callbacks and hold whatever the latest response left in them. On
 * confirm, checkEnable gates the step, and the job's question count picks JobApply2 or JobApply3.
 */
package com.example.shomvob_v3;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * newUserInfo arrives as the "info" parcelable extra and is handed on to the next activity, while
 * the CV fields below track what the server has reported about the user's CV.
 */
public class JobApply1 extends AppCompatActivity {

    new_user_info newUserInfo;
    private Button confirm;
    private ImageView companyLogo, cvIcon;
    private TextView jobTittle, companyName,cvWarning;
    private EditText mobile, name;
    private RelativeLayout cvLayout;
    private ApiCall apiCall;
    private Session session;
    private TextView cvFile;
    /**
     * Starts false, so checkEnable lets confirm through until the job info response or its error
     * sets this.
     */
    boolean cvMandatory = false;
    loadingDialog loder;
    /**
     * The profile's cv_data array as last read by getStorageUrl; updateCvData rebuilds from it, so
     * while it is still empty the rebuilt array holds just the one id 1 entry.
     */
    private JSONArray cvData = new JSONArray();
    /**
     * An empty string means no download URL is known yet; the job info response calls
     * getStorageUrl only in that state, and a tap on cv_file passes whatever is here to
     * DownloadManager.
     */
    String cvDownloadUrl = "";
    private boolean isCV=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_apply1);
        Intent intent = getIntent();
        newUserInfo = intent.getParcelableExtra("info");
        companyLogo = findViewById(R.id.company_logo);
        jobTittle = findViewById(R.id.job_tittle);
        companyName = findViewById(R.id.company_name);
        confirm = findViewById(R.id.confirm_personal_info);
        name = findViewById(R.id.name);
        mobile = findViewById(R.id.mobile);
        cvFile = findViewById(R.id.cv_file);
        cvLayout = findViewById(R.id.cv1);
        cvIcon = findViewById(R.id.cv2);
        cvWarning = findViewById(R.id.cv3);
        loder= new loadingDialog(JobApply1.this);
        session=new Session(JobApply1.this);
        apiCall=new ApiCall(JobApply1.this);



        // Picasso loads the logo into the view asynchronously; an empty logo string leaves the
        // view as the layout set it.
        if (!newUserInfo.getCompanyLogo().isEmpty()){
            Picasso.get().load(newUserInfo.getCompanyLogo()).into(companyLogo);
        }
        jobTittle.setText(newUserInfo.getJobTitle());
        companyName.setText(newUserInfo.getCompanyName());
        name.setText(newUserInfo.getName());
        // A plus sign is prefixed for display; the mobile text held in newUserInfo is not changed
        // here.
        String mobilenumber = "+" + newUserInfo.getMobile();
        mobile.setText(mobilenumber);

        // Only is_cv_mandatory is read from the single job's details, and it drives both the CV
        // section's visibility and the storage lookup.
        newUserInfo.getSingleJobInfo(new new_user_info.VolleyRequestListener1() {
            @Override
            public void onError(VolleyError error) {
                System.out.println(error);
                // Whether the job needs a CV is unknown, so a CV is asked for, as the screen shows.
                cvMandatory = true;
                newUserInfo.toast(JobApply1.this, "নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
            }

            @Override
            public void onResponse(JSONObject response) {
                try {
                    cvMandatory = response.getBoolean("is_cv_mandatory");
                    if (!cvMandatory){
                        // INVISIBLE hides the CV row and its warning but keeps their space, so the
                        // views below do not shift.
                        cvLayout.setVisibility(View.INVISIBLE);
                        cvWarning.setVisibility(View.INVISIBLE);
                    }else{
                        cvLayout.setVisibility(View.VISIBLE);
                        cvWarning.setVisibility(View.VISIBLE);
                    }

                   // Example: a mandatory CV with cvDownloadUrl still "" triggers getStorageUrl,
                   // while a job that needs no CV never looks the file up here.
                   if(cvDownloadUrl.equals("") && cvMandatory){
                       getStorageUrl();
                    }

                } catch (JSONException e) {
                    // getBoolean throws when the key is missing or is not a boolean; the exception
                    // is printed and cvMandatory and the visibility stay as they were.
                    e.printStackTrace();
                }

            }
        },JobApply1.this);


        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With checkEnable false nothing is requested, and the else branch shows the CV
                // warning instead.
                if (checkEnable()) {
                    // The questions are fetched here only to count them; JobApply2 loads them
                    // again itself.
                    newUserInfo.getQNAFromServer(new new_user_info.VolleyRequestListenerQNA() {
                        @Override
                        public void onError(VolleyError error) {

                            newUserInfo.toast(JobApply1.this, "নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
                        }

                        @Override
                        public void onResponseQna(JSONArray response) {
                            if (response.length() > 0) {
                                Intent intent1 = new Intent(JobApply1.this, JobApply2.class);
                                intent1.putExtra("info", newUserInfo);
                                startActivity(intent1);
                            } else {
                                // An empty list is stored so that JobApply3 sees zero answers and
                                // goes straight to inserting the job.
                                newUserInfo.setQuans(new ArrayList<>());
                                Intent intent1 = new Intent(JobApply1.this, JobApply3.class);
                                intent1.putExtra("info", newUserInfo);
                                startActivity(intent1);
                            }
                        }
                    }, JobApply1.this, newUserInfo.getSelectedJobId());
                }else{
                    Log.i("Job Apply", "Job Apply with CV: "+newUserInfo.getCv()+" <---------> "+ cvMandatory);
                    // The warning line is reworded and turned to the error colour, so it reads as
                    // a failed check rather than a hint.
                    cvWarning.setText("*You need to upload CV.");
                    // Check Android version and set text color
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Context.getColor(int) exists only from API 23; older devices get the
                        // same colour through ContextCompat.
                        cvWarning.setTextColor(getColor(R.color.error));
                    }else{
                        cvWarning.setTextColor(ContextCompat.getColor(JobApply1.this,R.color.error));
                    }

                }
            }
        });

        // Tapping the CV icon opens a PDF picker; the result comes back in onActivityResult and is
        // uploaded from there.
        cvIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPDF();
            }
        });

        cvFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file is fetched only when the user's CV flag is "1", and the URL used is
                // whatever getStorageUrl or getCvDownloadUrl last stored in cvDownloadUrl.
                if(newUserInfo.getCv().equals("1")){
                    Uri uri = Uri.parse(cvDownloadUrl);
                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    request.setTitle("cv.pdf");
                    request.setMimeType("application/pdf");
                    request.allowScanningByMediaScanner();
                    request.setAllowedOverMetered(true);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    // The file is saved as cv.pdf in the public Downloads directory, and the
                    // system notification stays visible after the download completes.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "cv.pdf");
                    DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    downloadManager.enqueue(request);
                }
            }
        });
    }

    /**
     * Passes when no CV is needed or when the user's CV flag is "1"; for example, a mandatory CV
     * with flag "0" returns false.
     */
    public boolean checkEnable(){
        if(!cvMandatory || newUserInfo.getCv().equals("1")){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Both branches use request code 1, which onActivityResult does not check, so any OK result is
     * treated as a picked PDF.
     */
    public void selectPDF(){
        // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE exists from API 19; older devices fall back
        // to ACTION_GET_CONTENT. Both are limited to application/pdf and wrapped in a chooser.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/pdf");
            startActivityForResult(Intent.createChooser(intent, "Select file"), 1);
        } else {
            Intent intent = new Intent();
            intent.setType("application/pdf");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select file"), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick returns a result other than RESULT_OK and changes nothing.
        if (resultCode == RESULT_OK){
            Uri uri = data.getData();

            // The label shows the picked uri's path; the upload itself does not change it.
            cvFile.setText(uri.getPath());

            uploadPdf(uri);
        }
    }

    public void uploadPdf(Uri uri){
        Session session = new Session(JobApply1.this);
        String url;
        // The loading dialog opened here is closed by onFailure, by the unsuccessful-response
        // branch, or later by updateCvData's callbacks.
        loder.startLoadingDialog();
        try{
            // The Retrofit base URL ends in the user's id and a slash, so the relative path
            // declared in UploadApis2 or UploadApis4 resolves under it.
            url= BuildConfig.SERVER_URL + "storage/v1/object/app-bucket/"+session.getUSER_ID()+"/";

            // The part is sent under form field ddd with filename test.pdf, and its body is read
            // through the content resolver from the picked uri.
            MultipartBody.Part multipartBody = MultipartBody.Part.createFormData("ddd","test.pdf",new UriRequestBodyJava(JobApply1.this.getContentResolver(), uri));

            Retrofit retrofit =NetworkClient.getRetrofit(url);
            UploadApis2 uploadApis2 = retrofit.create(UploadApis2.class);

            UploadApis4 uploadApis4 = retrofit.create(UploadApis4.class);

            HashMap<String, String> requestHeaders = new HashMap<>();
            // The storage request carries the user's access token as a bearer token plus the
            // apikey, both read from Session.
            requestHeaders.put("Authorization", "Bearer " + session.getACCESS_TOKEN());
            requestHeaders.put("apikey", session.getAPI_KEY());

            Call call;
            // isCV becomes true once getStorageUrl has found an existing CV or an upload succeeded.
            // When it is true the upload goes through UploadApis4, otherwise through UploadApis2.
            if(isCV) {
                call = uploadApis4.uploadCv(requestHeaders, multipartBody);
            }else{
                call = uploadApis2.uploadCv(requestHeaders, multipartBody);
            }


            // Retrofit runs the call in the background and, on Android, delivers these callbacks
            // on the main thread, so they may update views.
            call.enqueue(new Callback() {
                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) {
                    System.out.println("On response ------------> " + response);
                    // A successful upload writes the flag and cv_data back and signs the new file
                    // for the download; the object now exists, so a next upload replaces it.
                    if(response.isSuccessful()){
                        isCV = true;
                        updateCvData();
                        getCvDownloadUrl();
                    }else{
                        loder.endLoadingDialog();
                        newUserInfo.toast(JobApply1.this, "Something went wrong. Please try again later.");
                    }
                }

                @Override
                public void onFailure(@NonNull Call call, Throwable t) {
                    System.out.println(t);
                    loder.endLoadingDialog();
                    newUserInfo.toast(JobApply1.this, "Something went wrong. Please try again later.");
                }
            });

        }catch (Exception e){
            // On any exception before the call is queued, the file label is disabled so that a tap
            // cannot start a download, and a toast asks for another file.
            cvFile.setEnabled(false);
                    newUserInfo.toast(JobApply1.this, "File not found. Please Select File From Storage.");

        }
    }

    /**
     * Reads this user's user_profile row and looks for the url of the cv_data entry with id 1. That
     * stored url carries no token, so the download url is signed from it; if there is none, it asks
     * for a signed URL valid for one hour.
     */
    public void getStorageUrl(){
        // GETs the user_profile rows whose user_id equals the session's user id, using
        // newUserInfo's temporary headers.
        apiCall.getRequest(new ApiCall.GetListener() {
                               @Override
                               public void onError(VolleyError error) {
                                   // On error only the loading dialog closes; the CV label and
                                   // flags stay unchanged.
                                   loder.endLoadingDialog();
                               }

                               @Override
                               public void onResponse(JSONArray response) {
                                   JSONObject jsonObject = new JSONObject();
                                   String url = "";
                                   try {
                                       // Only the first row is read; an empty array or a missing
                                       // cv_data throws, the exception is printed, and url stays
                                       // "".
                                       jsonObject = response.getJSONObject(0);
                                       cvData = jsonObject.getJSONArray("cv_data");

                                       // Every entry is checked, so with two id 1 entries the
                                       // later url wins.
                                       for(int j=0; j<cvData.length(); j++){
                                           jsonObject = new JSONObject();
                                           jsonObject = cvData.getJSONObject(j);
                                           if(jsonObject.getInt("id") == 1){
                                               url = jsonObject.getString("url");
                                           }
                                       }
                                   }catch (JSONException e) {
                                       e.printStackTrace();
                                   }
                                   // org.json's getString turns a JSON null into the text null,
                                   // which is why that string is rejected along with null and "".
                                   if(url != null && !url.equals("null") && !url.equals("")){
                                       loder.endLoadingDialog();
                                       cvFile.setText("cv.pdf");
                                       cvFile.setEnabled(true);
                                       isCV=true;
                                       newUserInfo.setCv("1");
                                       // A stored CV exists, so a fresh signed download URL is
                                       // requested for it.
                                       getCvDownloadUrl();
                                   }else{
                                       // get storage url from the server with the help of token.

                                       Log.i("Else Condition", "onResponse: ");
                                       int expireInTime = 60*60;
                                       Map<String, Object> bodyParams = new HashMap<>();
                                       bodyParams.put("expiresIn", expireInTime);

                                       // POSTs expiresIn to the storage signing address of the
                                       // user's cv/cv.pdf; the reply's signedURL field is the
                                       // relative path used below.
                                       apiCall.postRequest(new ApiCall.PostListener() {
                                           @Override
                                           public void onResponse(@Nullable JSONObject response) {
                                               String signedUrl = null;
                                               try {
                                                   signedUrl = response.getString("signedURL");

                                               }catch (JSONException e){
                                                   e.printStackTrace();
                                               }
                                               if(signedUrl != null && !signedUrl.isEmpty()) {
                                                   loder.endLoadingDialog();
                                                   cvFile.setText("cv.pdf");
                                                   newUserInfo.setCv("1");
                                                   isCV = true;
                                                   cvFile.setEnabled(true);
                                                   // The signed path comes back relative, so the
                                                   // storage base is prefixed; its token is kept.
                                                   cvDownloadUrl = BuildConfig.SERVER_URL + "storage/v1" + signedUrl;
                                                    // updateCvData then writes the CV flag and the id 1
                                                    // entry back to the profile.
                                                    updateCvData();
                                               }
                                               // Runs whether or not a signed URL came back, so the
                                               // dialog also closes when signedURL is missing or
                                               // empty.
                                               loder.endLoadingDialog();
                                           }

                                           @Override
                                           public void onError(VolleyError error) {
                                           }
                                       }, newUserInfo.getTempHeaders(JobApply1.this), bodyParams, newUserInfo.getSupabaseStorageUrl() + session.getUSER_ID()+"/cv/"+"cv.pdf");
                                   }
                               }
                           }, newUserInfo.getTempHeaders(JobApply1.this),
                session.getSERVER_ENDPOINT()+"user_profile?select=*&user_id=eq."+session.getUSER_ID());
    }

    /**
     * Signs the user's cv.pdf for an hour and keeps the signed URL, token included, for the
     * download.
     */
    public void getCvDownloadUrl(){
        newUserInfo.getFileUrl(new new_user_info.VolleyRequestListenerStorageFileUrl() {
            @Override
            public void onResponseurl(String response) {
                // The signed path comes back relative, so it is joined to the server URL and
                // storage/v1, as getStorageUrl does.
                cvDownloadUrl = BuildConfig.SERVER_URL + "storage/v1" + response;
            }

            @Override
            public void onError(VolleyError error) {
                // On error only the failure is printed, and cvDownloadUrl keeps its previous
                // value.
                System.out.println(error);
            }
        }, JobApply1.this, "/cv/cv.pdf");
    }

    /**
     * Sends back cv_data with the id 1 entry replaced by an uploaded_cv entry pointing at the
     * user's cv/cv.pdf, and copies every other entry as it was. For example, [{id 1, old url}, {id
     * 2}] becomes [{id 1, uploaded_cv, new url}, {id 2}].
     */
    public void updateCvData(){
        JSONArray newCvData = new JSONArray();

        for(int i=0; i < cvData.length(); i++){
            // An entry that fails to read is printed and left out of the new array.
            try {
                if(cvData.getJSONObject(i).getInt("id") == 1){
                    JSONObject data = new JSONObject();
                    data.put("id",1);
                    data.put("type", "uploaded_cv");
                    data.put("url", newUserInfo.getSupabaseStorageUrl() + session.getUSER_ID()+"/cv/"+"cv.pdf");

                    newCvData.put(data);
                }else{
                    newCvData.put(cvData.getJSONObject(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The entry is added only when the result is empty; a non-empty cv_data without id 1 is
        // sent back unchanged.
        if(newCvData.length() < 1){
            JSONObject data = new JSONObject();
            try {
                data.put("id",1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                data.put("type", "uploaded_cv");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                data.put("url", newUserInfo.getSupabaseStorageUrl() + session.getUSER_ID()+"/cv/"+"cv.pdf");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            newCvData.put(data);
        }
        // The CV flag and cv_data are sent in one update; the local CV flag is set once the server
        // has stored them.
        Map<String, Object> cvUpdateData  = new HashMap<>();
        cvUpdateData.put("CV","1");
        cvUpdateData.put("cv_data",newCvData);
        // The update targets the user_profile row that matches the session's user id and uses
        // newUserInfo's temporary headers.
        apiCall.updateRequest(new ApiCall.UpdateListener(){

            @Override
            public void onResponse() {
                newUserInfo.setCv("1");
                loder.endLoadingDialog();
                newUserInfo.toast(JobApply1.this,"CV uploaded successfully");
            }

            @Override
            public void onError(VolleyError error) {
                loder.endLoadingDialog();
                newUserInfo.toast(JobApply1.this, "Something went wrong. Please try again later.");
            }
        },newUserInfo.getTempHeaders(this),cvUpdateData,session.getSERVER_ENDPOINT()+"user_profile?user_id=eq."+session.getUSER_ID());
    }
}
