/*
 * Shows the selected job's screening questions and requires every one to be answered before the
 * application moves on. getQNA fetches the questions, builds a JobApplyQNA per item and hands the
 * list to a QnaAdapter. The confirm listener later reads the answers back through getAns. If none
 * is still "-1", the answers are stored in newUserInfo and JobApply3 opens; otherwise a warning
 * layout appears until it is tapped away.
 */
package com.example.shomvob_v3;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.example.shomvob_v3.adapter.QnaAdapter;
import com.example.shomvob_v3.model.JobApplyQNA;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobApply2 extends AppCompatActivity {

    new_user_info newUserInfo;
    private RecyclerView recyclerView;
    private Button confirm;
    private ImageView companyLogo;
    private TextView jobTittle, companyName,warningText;

    private QnaAdapter qnaAdapter;
    LinearLayout warningLayout;

    String eng;

    String vac;

    int expp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_apply2);
        Intent intent = getIntent();
        newUserInfo = intent.getParcelableExtra("info");
        companyLogo = findViewById(R.id.company_logo);
        jobTittle = findViewById(R.id.job_tittle);
        companyName = findViewById(R.id.company_name);
        confirm = findViewById(R.id.confirm);
        warningLayout = findViewById(R.id.warning_layout);
        warningText = findViewById(R.id.warning_text);
        if (!newUserInfo.getCompanyLogo().isEmpty()){
            Picasso.get().load(newUserInfo.getCompanyLogo()).into(companyLogo);
        }
        jobTittle.setText(newUserInfo.getJobTitle());
        companyName.setText(newUserInfo.getCompanyName());
        recyclerView = findViewById(R.id.recycler_view_qna);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // stackFromEnd anchors the items to the bottom when they do not fill the list, and turning
        // reverse layout off keeps the response order from top to bottom.
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(linearLayoutManager);

        Session session = new Session(JobApply2.this);

        // Loads asynchronously; until the response arrives the list is empty and qnaAdapter is
        // null.
        getQNA();

        // close the warning layout
        warningText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // INVISIBLE hides the warning but keeps its space, so the list does not move.
                warningLayout.setVisibility(View.INVISIBLE);
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // qnaAdapter is assigned only in getQNA's response callback; before it, or after a
                // failed load, there are no answers to send.
                if (qnaAdapter == null) {
                    return;
                }
                ArrayList<JobApplyQNA> jobApplyQNAS = qnaAdapter.getAns();
                boolean ansValue = true;
                // A single "-1" is enough to block; for example, answers "2" and "-1" give false.
                // An empty answer list passes and opens JobApply3 with no answers.
                for(int i=0; i<jobApplyQNAS.size(); i++){
                    if(jobApplyQNAS.get(i).getAnswer().equals("-1")){
                        ansValue = false;
                    }
                }
                if(ansValue){
                    // The answers are set before the parcelable goes into the intent, so JobApply3
                    // reads them through getQuans.
                    newUserInfo.setQuans(jobApplyQNAS);
                    Intent intent = new Intent(JobApply2.this, JobApply3.class);
                    intent.putExtra("info", newUserInfo);
                    startActivity(intent);
                }else{
                    warningLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Type "multi-select" maps to 1 and every other type to 2; each question starts with answer
     * "-1". Items that fail to parse are skipped, and the adapter is built even for an empty list.
     */
    private void getQNA() {
        // Created outside the callback and filled only when the response arrives.
        ArrayList<JobApplyQNA> jobApplyQNAS = new ArrayList<>();
        newUserInfo.getQNAFromServer(new new_user_info.VolleyRequestListenerQNA() {
            @Override
            public void onError(VolleyError error) {
                System.out.println(error);
                newUserInfo.toast(JobApply2.this, "নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
            }

            @Override
            public void onResponseQna(JSONArray response) {
                int qnaId;
                String qna, type;
                for(int i=0; i<response.length(); i++){
                    int typeInt;
                    JSONObject jsonObject;
                    JSONArray optionJsonArray;
                    try {
                        jsonObject = response.getJSONObject(i);
                        qnaId  = jsonObject.getInt("id");
                        qna  = jsonObject.getString("questions");
                        optionJsonArray = jsonObject.getJSONArray("options");
                        type = jsonObject.getString("type");

                        if(type.equals("multi-select")){
                            typeInt = 1;
                        }else{
                            typeInt = 2;
                        }
                        jobApplyQNAS.add(new JobApplyQNA(qnaId, qna, optionJsonArray, typeInt,"-1"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // getAns on the confirm button later reads the user's answers back from this
                // adapter.
                qnaAdapter = new QnaAdapter(JobApply2.this, jobApplyQNAS);
                recyclerView.setAdapter(qnaAdapter);
            }
        },JobApply2.this, newUserInfo.getSelectedJobId());
    }
}
