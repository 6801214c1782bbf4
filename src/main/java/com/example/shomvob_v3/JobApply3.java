/*
 * Finishes a job application. The screen shows the job header, then makes sure the access token is
 * valid, refreshing it if needed, before sendJobApplyData wires the confirm button. A click saves
 * a successful_application event, opens the loading dialog, inserts the stored question answers
 * when there are any, and then inserts the application through insertNewJob. On success a
 * completion dialog is shown, home opens with newUserInfo, and this activity finishes; on an error
 * the loading dialog closes and the screen stays.
 */
package com.example.shomvob_v3;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.example.shomvob_v3.model.JobApplyQNA;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class JobApply3 extends AppCompatActivity {

    new_user_info newUserInfo;
    private Button confirm;
    private ImageView companyLogo;
    private TextView jobTittle, companyName;

    /**
     * Created in onCreate, but given its layout and shown only after insertNewJob succeeds.
     */
    Dialog completed;
    /**
     * Read from newUserInfo; JobApply1 stores an empty list here when the job has no questions.
     */
    ArrayList<JobApplyQNA> quans;

    private EventManager manager;
    private Context context;
    Session session;

    loadingDialog loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_apply3);
        manager = new EventManager(JobApply3.this);
        Intent intent = getIntent();
        newUserInfo = intent.getParcelableExtra("info");
        companyLogo = findViewById(R.id.company_logo);
        jobTittle = findViewById(R.id.job_tittle);
        companyName = findViewById(R.id.company_name);
        confirm = findViewById(R.id.confirm_personal_info);
        // The application context feeds Session, the token request and insertNewJob, so those
        // calls get the application rather than this activity as their context.
        context = this.getApplicationContext();
        session = new Session(context);
        loader= new loadingDialog(JobApply3.this);
        if (!newUserInfo.getCompanyLogo().isEmpty()){
            Picasso.get().load(newUserInfo.getCompanyLogo()).into(companyLogo);
        }

        jobTittle.setText(newUserInfo.getJobTitle());
        companyName.setText(newUserInfo.getCompanyName());
        completed = new Dialog(JobApply3.this);
        quans = newUserInfo.getQuans();

        // This local shadows the field, and it is the session that the token callback below writes
        // to.
        Session session = new Session(JobApply3.this.context);

        // The confirm button does nothing until sendJobApplyData attaches its listener. When
        // isTokenValid is false, a new token is fetched and stored in both newUserInfo and
        // Session first. If that request fails, the listener is never attached and a network
        // message is shown.
        if(newUserInfo.isTokenValid(JobApply3.this)){
            sendJobApplyData();
        }else{
            newUserInfo.getNewToken(new new_user_info.VolleyRequestListenerToken() {
                @Override
                public void onError(VolleyError error) {
                    System.out.println(error);
                    newUserInfo.toast(JobApply3.this, "নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
                }

                @Override
                public void onResponsetoken(JSONObject response) {
                    // These defaults remain after a failed parse, so a missing key stores an empty
                    // token or a zero expiry.
                    String access_token = "",refreshToken = "";
                    int expires_in = 0;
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
                    // Session keeps the new token and expiry for later requests, while newUserInfo
                    // carries the same values on this screen.
                    session.setACCESS_TOKEN(access_token,refreshToken, expires_in);
                    sendJobApplyData();
                }
            }, JobApply3.this.context);
        }
    }

    public void sendJobApplyData(){
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putString("USER_ID",newUserInfo.getUser_id());
                // The job id is an int and is converted so that both bundle values are strings.
                bundle.putString("JOB_ID",Integer.toString(newUserInfo.getSelectedJobId()));

                // The event is saved on each click, before either request is made and whatever
                // their outcome.
                manager.saveEvent("successful_application",bundle);

                loader.startLoadingDialog();
                    try {
                        // Answers go first, and the job insert runs only after they succeed; any
                        // exception thrown here, such as from a null quans, still falls through to
                        // insertNewJob.
                        if (quans.size() > 0) {
                            newUserInfo.insertQuAns(new new_user_info.VolleyRequestListener() {
                                @Override
                                public void onError(VolleyError error) {
                                    // A failed answer insert stops here: the job is not inserted
                                    // and only the loading dialog closes.
                                    System.out.println(error);
                                    loader.endLoadingDialog();
                                }

                                @Override
                                public void onOtpResponse() {
                                    insertNewJob();
                                }
                            }, JobApply3.this, quans);
                        } else {
                            insertNewJob();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        insertNewJob();
                    }
            }
        });
    }

    private void insertNewJob() {
        newUserInfo.insertNewJob(new new_user_info.VolleyRequestListener() {
            @Override
            public void onError(VolleyError error) {
                // On error the user stays on this screen and can press confirm again, which saves
                // another event.
                System.out.println(error);
                loader.endLoadingDialog();
            }

            @Override
            public void onOtpResponse() {
                completed.setContentView(R.layout.completed_application);
                // The window background is made transparent so that only the completed_application
                // layout is drawn.
                completed.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                completed.show();
                Intent intent1 = new Intent(JobApply3.this, home.class);
                intent1.putExtra("info", newUserInfo);
                startActivity(intent1);
                // Finishing removes this screen, so going back from home does not return to it.
                JobApply3.this.finish();
                loader.endLoadingDialog();
            }
        }, context);
    }
}
