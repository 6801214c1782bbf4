/*
 * Shows the jobs the user has saved, fetched through the rpc/custom_saved_jobs call. onCreate
 * opens the loading dialog and calls loadSavedJobs directly when the token is valid, or first
 * fetches a new token and stores it in both userInfo and session. loadSavedJobs parses each row
 * into a JobPosts, reformats the deadline, and hands the rows to job_adapter2 as parallel lists. A
 * click with action 2 stores the job id on userInfo and opens JobDescription; any other action
 * shows the empty view. The dialog is closed by the load's success or error callback or by a
 * failed token refresh.
 */
package com.example.shomvob_v3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.shomvob.app.R;

import com.example.shomvob_v3.adapter.job_adapter2;

import com.example.shomvob_v3.model.JobPosts;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavedJobActivity extends BaseActivity {

    private new_user_info userInfo;
    private RecyclerView recyclerView;
    private ImageView backButton;
    private Session session;
    private ApiCall apiClient;
    private loadingDialog loadingDialog;
    private boolean hasLoaded = false;
    private job_adapter2 savedJobsAdapter;
    private RelativeLayout emptyView;
    private EventManager analytics;

    /**
     * Set to this activity in onCreate before any request, and used by the callbacks for toasts
     * and headers.
     */
    private Context context;

    private ArrayList<JobPosts> savedJobs = new ArrayList<>();


    private RecyclerViewInterface2 itemClickListener;


    /**
     * Passes userInfo, which carries the job id set by the click listener just before this call.
     */
    private void openJobDescription() {
        Intent intent = new Intent(SavedJobActivity.this, JobDescription.class);
        intent.putExtra("info", userInfo);
        startActivity(intent);

    }

    /**
     * Posts a one-element array holding the user id under user_id_data and builds the list from
     * the returned rows.
     */
    public void loadSavedJobs() {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("user_id_data", session.getUSER_ID());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray jsonArray = new JSONArray();
        jsonArray.put(jsonParams);

        apiClient.postRequest2(new ApiCall.PostListener2() {
            @Override
            public void onError(VolleyError error) {
                System.out.println(error);
                userInfo.toast(context, "\u09a8\u09c7\u099f\u0993\u09df\u09be\u09b0\u09cd\u0995\u09c7\u09b0 \u09b8\u09ae\u09b8\u09cd\u09af\u09be\u09b0 \u0995\u09be\u09b0\u09a8\u09c7 \u09a1\u09be\u099f\u09be \u09b2\u09cb\u09a1 \u09b9\u09df\u09a8\u09bf, \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8");
                loadingDialog.endLoadingDialog();
            }

            @Override
            public void onResponse(JSONArray response) {

                int listSize = response.length();
                for (int i = 0; i < listSize; i++) {

                    JSONObject jsonObject = null;

                    try {
                        jsonObject = response.getJSONObject(i);
                        // id is required: if it or the row itself cannot be read, the outer catch
                        // skips the whole row, while each other field falls back to its own
                        // default.
                        int id = jsonObject.getInt("id");

                        String jobTitle = "";
                        try {
                            jobTitle = jsonObject.getString("job_title");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Default shown when the row has no salary_range.
                        String salaryRange = "Tk 0";
                        try {
                            salaryRange = jsonObject.getString("salary_range");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String companyLogo = "";
                        try {
                            companyLogo = jsonObject.getString("company_logo");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String locations = "";
                        try {
                            locations = jsonObject.getString("job_locations");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String savedJobStatus = "";
                        try {
                            savedJobStatus = jsonObject.getString("saved_job_status");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String deadline = "";
                        try {
                            deadline = jsonObject.getString("application_deadline");
                            // Reads the deadline as UTC and prints it as a Dhaka day (UTC+6), so
                            // 18:30 UTC shows as the next calendar day.
                            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy");

                            inputFormat.setTimeZone(TimeZone.getTimeZone("UTC")); // Assuming input is in UTC


                            // Set output timezone to BST (Bangladesh Standard Time, UTC+6)
                            outputFormat.setTimeZone(TimeZone.getTimeZone("Asia/Dhaka"));


                            // Replace 'T' with a space for parsing, if needed
                            String dateStringWithoutT = deadline.replace('T', ' ');

                            try {
                                // Parse and format the date
                                Date date = inputFormat.parse(dateStringWithoutT);
                                // parse ignores text after the minutes, such as seconds; a value
                                // that fails to parse or a missing key leaves the deadline empty.
                                deadline = outputFormat.format(date);

                            } catch (ParseException e) {
                                e.printStackTrace();
                                deadline = "";
                            }



                        } catch (JSONException e) {
                            e.printStackTrace();
                            deadline = "";
                        }


                        savedJobs.add(new JobPosts(id, jobTitle, deadline, salaryRange, locations, companyLogo, 0, 0, 0, savedJobStatus));


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

                // Index i of each list below belongs to the same job, and the click listener reads
                // adapter postId by that same position.
                if (savedJobs.size() > 0) {
                    // job_adapter2 takes the rows as parallel lists
                    ArrayList<Integer> ids = new ArrayList<>();
                    ArrayList<String> titles = new ArrayList<>(), deadlines = new ArrayList<>(), salaries = new ArrayList<>(), logos = new ArrayList<>(), places = new ArrayList<>();
                    for (JobPosts job : savedJobs) {
                        ids.add(job.getPostId()); titles.add(job.getJobTitle()); deadlines.add(job.getDeadLine());
                        salaries.add(job.getSalaryRange()); logos.add(job.getCompanyLogo()); places.add(job.getLocation());
                    }
                    savedJobsAdapter = new job_adapter2(context, SavedJobActivity.this, ids, titles, deadlines, salaries, logos, places, itemClickListener, userInfo);
                    // PREVENT keeps the RecyclerView from restoring a saved scroll position for
                    // this adapter.
                    savedJobsAdapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT);
                    recyclerView.setAdapter(savedJobsAdapter);
                    emptyView.setVisibility(View.INVISIBLE);
                } else {
                    // No rows: the list is hidden and the empty view shown instead.
                    recyclerView.setVisibility(View.INVISIBLE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                loadingDialog.endLoadingDialog();

            }
        }, userInfo.getTempHeaders(context), jsonArray, session.getSERVER_ENDPOINT() + "rpc/custom_saved_jobs");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_job);

        userInfo = getIntent().getParcelableExtra("info");

        session = new Session(this);
        loadingDialog = new loadingDialog(this);
        loadingDialog.startLoadingDialog();

        analytics = new EventManager(this);

        apiClient = new ApiCall(this);
        context = this;

        itemClickListener = new RecyclerViewInterface2() {
            @Override
            public void onItemClick(int position, int actionType) {
                // Action 2 opens the job details; every other action hides the list and shows the
                // empty view.
                if (actionType == 2) {
                    userInfo.setSelectedJobId(savedJobsAdapter.postId.get(position));
                    Bundle b = new Bundle();
                    b.putString("USER_ID", userInfo.getUser_id());
                    b.putString("JOB_ID", Integer.toString(userInfo.getSelectedJobId()));
                    b.putString("FROM", "Saved Jobs");
                    analytics.saveEvent("job_details_view", b);
                    openJobDescription();
                } else {
                    recyclerView.setVisibility(View.INVISIBLE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        };


        recyclerView = findViewById(R.id.recycler_view_saved_jobs);
        backButton = findViewById(R.id.back);
        emptyView = findViewById(R.id.saved_jobs_null);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setStackFromEnd(false);
        // Reverse layout draws index 0 at the bottom, so the last row returned appears at the top.
        linearLayoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setLayoutManager(linearLayoutManager);


        // Loads at once with a valid token; otherwise loadSavedJobs runs only after a token
        // response.
        if (userInfo.isTokenValid(context)) {
            loadSavedJobs();
        } else {
            userInfo.getNewToken(new new_user_info.VolleyRequestListenerToken() {
                @Override
                public void onResponsetoken(JSONObject response) {
                    // If any key is missing, the empty or zero defaults are still stored in
                    // userInfo and session, and the load proceeds.
                    String accessToken = "";
                    int expiresIn = 0;
                    String refreshToken = "";
                    try {
                        accessToken = response.getString("access_token");
                        expiresIn = response.getInt("expires_in");
                        refreshToken = response.getString("refresh_token");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    userInfo.setAccess_token(accessToken);
                    userInfo.setExpires_in(expiresIn);
                    userInfo.setRefreshToken(refreshToken);
                    session.setACCESS_TOKEN(accessToken, refreshToken, expiresIn);
                    loadSavedJobs();
                }

                @Override
                public void onError(VolleyError error) {
                    System.out.println(error);
                    userInfo.toast(context, "\u09a8\u09c7\u099f\u0993\u09df\u09be\u09b0\u09cd\u0995\u09c7\u09b0 \u09b8\u09ae\u09b8\u09cd\u09af\u09be\u09b0 \u0995\u09be\u09b0\u09a8\u09c7 \u09a1\u09be\u099f\u09be \u09b2\u09cb\u09a1 \u09b9\u09df\u09a8\u09bf, \u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8");
                    loadingDialog.endLoadingDialog();
                }
            }, context);
        }

    }
}
