/*
 * Shows one applied job and where its application stands, using the new_user_info passed in
 * "info". onCreate fires two requests that do not depend on each other. One fills the title,
 * company, salary, locations, HTML description and logo. The other rebuilds the stage list as
 * TextViews and highlights the stage whose id equals statusId. The answers can arrive in either
 * order, because each one writes only its own views.
 */
package com.example.shomvob_v3;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An applied job: its details and where the application stands. The extra "status_id" is the
 * application's stage; every stage is listed and the current one is marked.
 */
public class JobDescription2 extends AppCompatActivity {
    private TextView jobTittle, companyName, salaryRange, jobLocation, workDuty, status;
    private ImageView companyLogo;
    private LinearLayout statusStages;
    private Button back;
    /**
     * Required: onCreate calls it directly without checking for null.
     */
    private new_user_info newUserInfo;
    /**
     * Defaults to 0 when the extra is missing, so no stage is highlighted unless one has id 0.
     */
    private int statusId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_description2);

        jobTittle = findViewById(R.id.job_tittle);
        companyName = findViewById(R.id.company_name);
        salaryRange = findViewById(R.id.salary_range);
        jobLocation = findViewById(R.id.job_loaction);
        workDuty = findViewById(R.id.work);
        companyLogo = findViewById(R.id.company_logo);
        status = findViewById(R.id.status);
        statusStages = findViewById(R.id.status_stages);
        back = findViewById(R.id.back);

        newUserInfo = getIntent().getParcelableExtra("info");
        statusId = getIntent().getIntExtra("status_id", 0);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        newUserInfo.getSingleJobInfo(new new_user_info.VolleyRequestListener1() {
            @Override
            public void onResponse(JSONObject response) {
                jobTittle.setText(response.optString("job_title"));
                companyName.setText(response.optString("company_name"));
                salaryRange.setText(response.optString("salary_range"));
                jobLocation.setText(response.optString("job_locations"));
                // The description holds HTML, so its markup is rendered instead of being shown as
                // tags.
                workDuty.setText(Html.fromHtml(response.optString("job_description")));
                // An empty logo URL is skipped, because Picasso rejects an empty path.
                if (!response.optString("company_logo").isEmpty()) {
                    Picasso.get().load(response.optString("company_logo")).into(companyLogo);
                }
            }

            @Override
            public void onError(VolleyError error) {
                newUserInfo.toast(JobDescription2.this, "Something went wrong. Please try again later.");
            }
        }, JobDescription2.this);

        newUserInfo.getJobStatusStage(new new_user_info.VolleyRequestListenerJobStatusStage() {
            @Override
            public void onResponseJobStatusStage(JSONArray response) {
                // Cleared first so that a repeated answer replaces the stages instead of appending
                // a second copy.
                statusStages.removeAllViews();
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject stage = response.getJSONObject(i);
                        TextView stageText = new TextView(JobDescription2.this);
                        stageText.setText(stage.getString("status_title"));
                        // These padding values are pixels, not dp.
                        stageText.setPadding(0, 8, 0, 8);
                        // Only the matching stage is bold and coloured, and its title is also
                        // copied into the status label. If no stage matches, the label keeps its
                        // layout text.
                        if (stage.getInt("id") == statusId) {
                            stageText.setTypeface(null, Typeface.BOLD);
                            stageText.setTextColor(getResources().getColor(R.color.colorPrimary));
                            status.setText(stage.getString("status_title"));
                        }
                        statusStages.addView(stageText);
                    } catch (JSONException e) {
                        // A stage without status_title or id is never added, and the loop goes on
                        // to draw the rest.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                newUserInfo.toast(JobDescription2.this, "Something went wrong. Please try again later.");
            }
        }, JobDescription2.this);
    }
}
