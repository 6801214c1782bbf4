/*
 * Signup step where the user can attach a PDF CV or move on to home. Tapping the CV image opens a
 * PDF picker, onActivityResult keeps the chosen Uri, and Next uploads it with uploadPdf if one was
 * picked, otherwise goes straight to home. A successful upload calls updateCvData, which writes
 * the CV entry to the user's profile and only then opens home; failures show a toast and keep the
 * user here. Skip logs an event and opens home without uploading, and Back returns to
 * NewUserOthersInfo.
 */
package com.example.shomvob_v3;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class upload_cv extends AppCompatActivity {
    private RelativeLayout cv1;
    Button addImage,skip,next;
    /**
     * Uri of the picked PDF, set only in onActivityResult and read by the Next button.
     */
    Uri cvUrl;
    new_user_info newUserInfo;
    ImageView cv2,profileImage;
    private EditText cv;
    private ApiCall apiCall;
    private EventManager manager;
    private JSONArray cvData = new JSONArray();
    String filePath;
    ActivityResultLauncher<Intent> resultLauncher;
    boolean isFileSelected = false; // flag to determine cv file picked or not.
    Context context;// for the context
    Session session; // session
    private FirebaseAnalytics mFirebaseAnalytics;
     @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_cv);
        // Every handler reads newUserInfo, so the activity must be started with an info extra;
        // without it getParcelableExtra returns null and the first use throws.
        newUserInfo = getIntent().getParcelableExtra("info");
         manager = new EventManager(this);// to save events to manager
         mFirebaseAnalytics = FirebaseAnalytics.getInstance(this); // firebase initialization

         profileImage = findViewById(R.id.profile_image);
         addImage     =  findViewById(R.id.add_image);
         skip         =  findViewById(R.id.skip_btn);
         next         =  findViewById(R.id.next_btn);
         cv           =  findViewById(R.id.cv);
         cv1          =  findViewById(R.id.cv1);
         cv2          =  findViewById(R.id.cv2);

         // Session and ApiCall get the application context rather than the activity.
         context = getApplicationContext();
         session = new Session(context);
         apiCall = new ApiCall(context); // init the api call



        //click on skip if user do not want to add cv, Direct him to home page
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("USER_ID",newUserInfo.getUser_id());
                bundle.putString("STAGE", "profile_in_signup_skip_4");
                // Logs the skip with the user id and the signup stage before leaving.
                manager.saveEvent("profile_in_signup_skip",bundle);

                Intent intent = new Intent(upload_cv.this, home.class);
                // Clearing the task means Back from home cannot return to the signup screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent.putExtra("info",newUserInfo));
                finish();

            }
        });
        //Click on the next btn
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("USER_ID",newUserInfo.getUser_id());
                bundle.putString("STAGE", "profile_in_signup_cv");
                // Next logs its event whether or not a file was picked.
                manager.saveEvent("profile_in_signup_next",bundle);

                // isFileSelected turns true only in onActivityResult once a file is picked; the actual
                // sending happens in uploadPdf.
                if(isFileSelected){
                    uploadPdf(cvUrl);
                }else{
                    Intent intent = new Intent(upload_cv.this, home.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent.putExtra("info",newUserInfo));
                    finish();
                }
            }
        });

        //click on the cv2 image
        cv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Enables the text field so it can show the chosen file before the picker opens.
                cv.setEnabled(true);
                selectPDF();
            }
        });

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After super finishes this activity, it opens NewUserOthersInfo and passes newUserInfo
        // back.
        startActivity(new Intent(upload_cv.this, NewUserOthersInfo.class).putExtra("info",newUserInfo));
    }

    public void selectPDF() {
        // From KitKat on, the document picker is limited to openable PDF files; older versions use
        // GET_CONTENT. Both use request code 1.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent myFileIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            myFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
            myFileIntent.setType("application/pdf");
            startActivityForResult(Intent.createChooser(myFileIntent,"Select file"), 1);
        } else {
            Intent myFileIntent = new Intent();
            myFileIntent.setType("application/pdf");
            myFileIntent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(myFileIntent,"Select file"), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result is taken as a picked file, whatever the request code.
        if(resultCode == RESULT_OK){
            Uri uri = data.getData();
            // Shows the Uri path in the field; uploadPdf later overwrites it with the full Uri
            // string.
            cv.setText(uri.getPath());
            isFileSelected = true;
            cvUrl = uri;
        }

    }

    /**
     * Streams the picked Uri as a multipart PDF to the storage endpoint under the user's folder
     * with bearer token and apikey headers, then hands over to updateCvData on success.
     */
    public void uploadPdf(Uri uri) {
        loadingDialog loadingDialog = new loadingDialog(upload_cv.this);
        loadingDialog.startLoadingDialog();
        try{
            cv.setText(uri.toString());
            // Retrofit requires a base URL ending in a slash, hence the trailing one after the
            // user id.
            String baseUrl = BuildConfig.SERVER_URL + "storage/v1/object/app-bucket/" + newUserInfo.getUser_id() + "/";
            // The part has an empty field name and the file name test.pdf; its body is read from
            // the content resolver through UriRequestBodyJava.
            MultipartBody.Part multipartBody = MultipartBody.Part.createFormData("", "test.pdf", new UriRequestBodyJava(getContentResolver(), uri));

            // Create Retrofit instance using the factory
            Retrofit retrofit = NetworkClient.getRetrofit(baseUrl);

            // Create an instance of UploadApis2
            UploadApis2 uploadApis2 = retrofit.create(UploadApis2.class);

            Session session = new Session(upload_cv.this);
            // Upload the PDF file
            HashMap<String,String> tempHeaders = new HashMap<>();
            // The upload is authorized with the current access token and the session's API key.
            tempHeaders.put("Authorization","Bearer "+ newUserInfo.getAccess_token());
            tempHeaders.put("apikey",session.getAPI_KEY());

            Call<ResponseBody> responseBodyCall = uploadApis2.uploadCv(tempHeaders,multipartBody);
            responseBodyCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    System.out.println(response);
                    // Only a successful upload leads on to updateCvData and home. Any other
                    // answer and every failure close the loader, say so and leave the user on
                    // this screen.
                    if(response.isSuccessful()){
                        newUserInfo.toast(upload_cv.this,"CV Uploaded");
                        newUserInfo.setCv("1");
                        // update the cv data
                        updateCvData();
                    } else onFailure(call, null);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Closes the loader on failure; on success it stays open until this activity
                    // is finished.
                    loadingDialog.endLoadingDialog();
                    newUserInfo.toast(upload_cv.this, "নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
                }
            });

        }catch (Exception e){
            // Reached when building the request throws, for example if the Uri cannot be read.
            newUserInfo.toast(upload_cv.this, "File not found. Please Select File From Storage.");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1001 with the first permission granted opens the picker; any other
        // code or a denial shows Permission Denied.
        if (requestCode == 1001 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission has been granted, you can perform your action here
            selectPDF();
        } else {
            // Permission has not been granted, handle accordingly
            Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a one-entry cv_data array with id 1, type uploaded_cv and a URL under the user's cv
     * folder, then sends it with CV set to 1 as an update to the user's profile row.
     */
    public void updateCvData(){
        JSONArray cvData = new JSONArray();
        // check cv data
        if (cvData.length() < 1) {

            JSONObject cv = new JSONObject();
            try {
                cv.put("id", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                cv.put("type", "uploaded_cv");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // The URL is the storage base from newUserInfo followed by the session's user id
                // and /cv/cv.pdf.
                cv.put("url", newUserInfo.getSupabaseStorageUrl() + session.getUSER_ID() + "/cv/" + "cv.pdf");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            cvData.put(cv);
        }
        //send data
        HashMap<String,Object> body = new HashMap<>();
        // CV is sent as the string 1, matching the value set on newUserInfo after the upload.
        body.put("CV","1");
        body.put("cv_data",cvData);
        // Only a successful update moves on to home; an error leaves the user here and says so.
        apiCall.updateRequest(new ApiCall.UpdateListener() {
            @Override
            public void onResponse() {
                // Home opens only after the profile update succeeds, with a cleared task as on the
                // other paths.
                Intent intent = new Intent(upload_cv.this, home.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent.putExtra("info",newUserInfo));
                finish();
            }

            @Override
            public void onError(VolleyError error) {
                // On error the user stays on this screen and can tap Next again.
                newUserInfo.toast(upload_cv.this, "নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
            }
        },newUserInfo.getTempHeaders(upload_cv.this),body,session.getSERVER_ENDPOINT() + "user_profile?user_id=eq." + session.getUSER_ID());
    }

}
