/*
 * Runs the last step of the CV flow. On start it shows a loading dialog and posts the user's
 * access token and id to the CV generator endpoint, then stores the returned data string in the
 * shared user info. When opened from a job application, a Next button appears that checks whether
 * the selected job has extra questions and opens JobApply2 or JobApply3. Close, back and the
 * message text each start another activity with CLEAR_TOP and the same user info, and some of them
 * also pass the entry-point flags on.
 */
package com.example.shomvob_v3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.shomvob.app.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CvMakerEnd extends BaseActivity {
    private Context context;
    private new_user_info cvInfo;
    private ApiCall apiClient;
    private Session userSession;
    private loadingDialog loadingDialog;
    private Button backButton, nextButton;
    private Button closeButton;
    private HandlePDF pdfHandler;
    private TextView cvText;
    /**
     * Both flags are false unless the intent sets them. They decide whether Next is visible and
     * where Close goes, and both are passed on by back and by Close from a job application.
     */
    private boolean isFromJobApply = false, isFromResume = false;

    @Override
    public void onBackPressed() {
        // Default back handling runs first, then Reference is started with CLEAR_TOP,
        // is_from_cv_maker true and both entry-point flags.
        super.onBackPressed();
        startActivity(new Intent(this, Reference.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("info", cvInfo).putExtra("is_from_cv_maker", true)
                .putExtra("is_from_job_apply", isFromJobApply)
                .putExtra("is_from_resume", isFromResume));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cv_maker_end);

        loadingDialog = new loadingDialog(this);
        // Shown before the CV request starts and hidden in either of its callbacks.
        loadingDialog.startLoadingDialog();

        context = this;
        cvInfo = getIntent().getParcelableExtra("info");
        apiClient = new ApiCall(this);
        userSession = new Session(this);
        pdfHandler = new HandlePDF(this, this);
        closeButton = findViewById(R.id.close);
        cvText = findViewById(R.id.cv_maker_text);
        nextButton = findViewById(R.id.next);
        backButton = findViewById(R.id.back);
        // Each flag read is wrapped on its own, so a failure leaves that flag at its default false
        // without affecting the other.
        try{
            isFromJobApply = getIntent().getBooleanExtra("is_from_job_apply", false);
        }catch (Exception e){}

        try{
            isFromResume = getIntent().getBooleanExtra("is_from_resume", false);
        }catch (Exception e){}

        // The request starts before the click listeners are attached; Next is enabled only in its
        // success callback.
        generateCv();

        if(isFromJobApply){
            nextButton.setVisibility(View.VISIBLE);
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From a job application, Close returns to resume with the flags and
                // is_from_cv_maker false; otherwise it goes to profile2 with just the user info.
                if(isFromJobApply){
                    startActivity(new Intent(CvMakerEnd.this, resume.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .putExtra("info", cvInfo).putExtra("is_from_cv_maker", false)
                            .putExtra("is_from_job_apply", isFromJobApply)
                            .putExtra("is_from_resume", isFromResume));
                } else {
                    startActivity(new Intent(CvMakerEnd.this, profile2.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .putExtra("info", cvInfo).putExtra("is_from_cv_maker", false));
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openJobApplyFlow();
            }
        });

        cvText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CvMakerEnd.this, resume.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("info", cvInfo).putExtra("is_from_cv_maker", false));
            }
        });
    }

    // opens the extra questions step only when the job has extra questions
    public void openJobApplyFlow(){
        // Queries the extra questions of the selected job. For job id 42 the URL ends in
        // job_list_extra_ques?select=*&job_listing_id=eq.42. Errors are ignored, so a failed
        // request leaves the user on this screen.
        apiClient.getRequest(new ApiCall.GetListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Any returned row means the job has extra questions, which sends the user
                        // to JobApply2. An empty array skips them and opens JobApply3.
                        if(response.length() > 0){
                            Intent intent = new Intent(CvMakerEnd.this, JobApply2.class);
                            intent.putExtra("info", cvInfo).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(CvMakerEnd.this, JobApply3.class);
                            intent.putExtra("info", cvInfo).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // Do nothing
                    }
                }, cvInfo.getTempHeaders(this), userSession.getSERVER_ENDPOINT()+"job_list_extra_ques?select=*&job_listing_id=eq."+cvInfo.getSelectedJobId());
    }

    public void generateCv(){
        // The form carries the user's access token and id, and the Authorization header carries
        // the app settings token, all read from the session.
        String url = BuildConfig.SERVER_URL + "api/v2/cv/generator";
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("user_access_token", userSession.getACCESS_TOKEN());
        requestParams.put("user_id", userSession.getUSER_ID());

        HashMap<String, String> requestHeaders = new HashMap<>();
        requestHeaders.put("Authorization", userSession.getAPP_SETTINGS_TOKEN());

        apiClient.postFormRequest(new ApiCall.PostListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The dialog is dismissed in both callbacks before any parsing. If the data key is
                // missing, only the stack trace is printed, the text is unchanged and Next is not
                // enabled.
                loadingDialog.endLoadingDialog();
                try {
                    cvInfo.setCvData(jsonObject.getString("data"));
                    cvText.setText("আপনার সিভি বানানো সম্পূর্ণ হয়েছে\n"+
                            "সিভি দেখতে প্রোফাইল থেকে \"আপনার সিভিতে\" যান।");
                    nextButton.setEnabled(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(VolleyError error) {
                loadingDialog.endLoadingDialog();
                // On failure the loading dialog is dismissed and a toast is shown, and nothing
                // retries the request.
                cvInfo.toast(context, "Something went wrong. Please try again later.");
            }
        }, requestHeaders, requestParams, url);
    }
}
