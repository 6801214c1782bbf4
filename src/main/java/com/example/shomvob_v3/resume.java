/*
 * CV screen for the signed-in user. getCvInfo reads the profile's "CV" flag into hasCv, and
 * showCvStatus updates the UI from it. An upload goes picker → onActivityResult → uploadPdf, which
 * POSTs or PUTs by hasCv. On success updateCvData writes the profile, then sets hasCv and redraws.
 * hasCv is the shared state that chooses create or replace; download fetches a file URL first and
 * hands it to HandlePDF.
 */
package com.example.shomvob_v3;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The CV hub: shows whether the user has a CV, downloads it, and uploads a new PDF the way
 * upload_cv does (create the object, or replace it when one exists, then mark the profile).
 */
public class resume extends AppCompatActivity {
    private TextView cvStatus;
    private Button download, upload, back, makeCv;
    private new_user_info newUserInfo;
    private Session session;
    private ApiCall apiCall;
    /**
     * Stays false until getCvInfo answers, so a file picked before then is sent as a create
     * (POST).
     */
    private boolean hasCv = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume);

        cvStatus = findViewById(R.id.cv_status);
        download = findViewById(R.id.download_cv);
        upload = findViewById(R.id.upload_cv);
        back = findViewById(R.id.back);
        makeCv = findViewById(R.id.make_cv);

        // The "info" extra must be present: it is used without a null check.
        newUserInfo = getIntent().getParcelableExtra("info");
        session = new Session(this);
        apiCall = new ApiCall(this);
        // The user id is taken from the session, so storage paths and profile requests target the
        // signed-in user.
        newUserInfo.setUser_id(session.getUSER_ID());

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The storage path asked for is "/cv/cv.pdf"; the returned relative URL is
                // appended to SERVER_URL + "storage/v1" for the download.
                newUserInfo.getFileUrl(new new_user_info.VolleyRequestListenerStorageFileUrl() {
                    @Override
                    public void onResponseurl(String responseUrl) {
                        new HandlePDF(resume.this, resume.this).DownloadPdf(BuildConfig.SERVER_URL + "storage/v1" + responseUrl, "cv.pdf");
                    }

                    @Override
                    public void onError(VolleyError error) {
                        newUserInfo.toast(resume.this, "Something went wrong. Please try again later.");
                    }
                }, resume.this, "/cv/cv.pdf");
            }
        });

        // The CV maker starts with personal info; its screens come back here with these flags.
        makeCv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(resume.this, CV_Maker_Personal_Info.class).putExtra("info", newUserInfo)
                        .putExtra("is_from_resume", true)
                        .putExtra("is_from_job_apply", getIntent().getBooleanExtra("is_from_job_apply", false)));
            }
        });

        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myFileIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                myFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
                myFileIntent.setType("application/pdf");
                // onActivityResult does not check request code 1, so any OK result with data is
                // treated as the chosen PDF.
                startActivityForResult(Intent.createChooser(myFileIntent, "Select file"), 1);
            }
        });

        getCvInfo();
    }

    private void getCvInfo() {
        newUserInfo.getOldUserInfo(new new_user_info.VolleyRequestListenerSignUP() {
            @Override
            public void onResponse(JSONObject response) {
                // Only the exact text "1" counts; a missing field gives "" and so false.
                hasCv = response.optString("CV").equals("1");
                showCvStatus();
            }

            @Override
            public void onError(VolleyError error) {
                newUserInfo.toast(resume.this, "Something went wrong. Please try again later.");
            }
        }, resume.this);
    }

    private void showCvStatus() {
        cvStatus.setText(hasCv ? "আপনার সিভি আপলোড করা আছে" : "আপনার কোনো সিভি নেই");
        download.setVisibility(hasCv ? View.VISIBLE : View.GONE);
        // Opened as part of an application, a stored or just uploaded CV lets the application go on.
        if (hasCv && getIntent().getBooleanExtra("is_from_job_apply", false)) {
            // showCvStatus runs after getCvInfo and after a successful upload, so either route
            // continues the application.
            JobDescription.openApplyFlow(this, newUserInfo);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns a non-OK code or no data, so nothing is uploaded.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            uploadPdf(data.getData());
        }
    }

    private void uploadPdf(Uri uri) {
        // The folder base ends in "/", so "cv/cv.pdf" resolves under it. For user "u1":
        // .../app-bucket/u1/cv/cv.pdf.
        String baseUrl = BuildConfig.SERVER_URL + "storage/v1/object/app-bucket/" + session.getUSER_ID() + "/";
        // The form field name is empty and the file name is cv.pdf; the body streams from the Uri
        // when sent.
        MultipartBody.Part multipartBody = MultipartBody.Part.createFormData("", "cv.pdf", new UriRequestBodyJava(getContentResolver(), uri));
        Retrofit retrofit = NetworkClient.getRetrofit(baseUrl);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + session.getACCESS_TOKEN());
        headers.put("apikey", session.getAPI_KEY());

        // An existing CV is replaced with PUT (UploadApis4); otherwise the object is created with
        // POST (UploadApis2).
        Call<ResponseBody> call = hasCv ? retrofit.create(UploadApis4.class).uploadCv(headers, multipartBody)
                : retrofit.create(UploadApis2.class).uploadCv(headers, multipartBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The profile is marked only after storage accepted the file, so a failed upload
                // never sets CV to "1".
                if (response.isSuccessful()) {
                    updateCvData();
                } else {
                    newUserInfo.toast(resume.this, "Something went wrong. Please try again later.");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                newUserInfo.toast(resume.this, "Something went wrong. Please try again later.");
            }
        });
    }

    private void updateCvData() {
        // cv_data holds a single entry (id 1, type uploaded_cv) pointing at the public storage URL
        // of <user>/cv/cv.pdf. On a JSONException the array stays empty and the request is still
        // sent.
        JSONArray cvData = new JSONArray();
        try {
            cvData.put(new JSONObject().put("id", 1).put("type", "uploaded_cv")
                    .put("url", newUserInfo.getSupabaseStorageUrl() + session.getUSER_ID() + "/cv/cv.pdf"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, Object> body = new HashMap<>();
        body.put("CV", "1");
        body.put("cv_data", cvData);
        // The URL's user_id=eq.<id> query restricts the update to the session user's profile row.
        apiCall.updateRequest(new ApiCall.UpdateListener() {
            @Override
            public void onResponse() {
                // Local state changes only after the server accepts, so the next upload from this
                // screen uses PUT.
                newUserInfo.setCv("1");
                newUserInfo.toast(resume.this, "CV Uploaded");
                hasCv = true;
                showCvStatus();
            }

            @Override
            public void onError(VolleyError error) {
                newUserInfo.toast(resume.this, "Something went wrong. Please try again later.");
            }
        }, newUserInfo.getTempHeaders(resume.this), body, session.getSERVER_ENDPOINT() + "user_profile?user_id=eq." + session.getUSER_ID());
    }
}
