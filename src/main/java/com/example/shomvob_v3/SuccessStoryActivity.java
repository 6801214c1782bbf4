package com.example.shomvob_v3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.shomvob.app.R;

import f1.AnalyticsLogger;
import f1.JobClickListener;
import f1.LoadingDialog;
import f1.SessionManager;

import h1.JobAdapter;
import h1.StoryAdapter;

import i1.Story;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows visible success stories in a vertical list and new jobs in a horizontal list; the loading
 * dialog stays up until the jobs response arrives.
 */
public class SuccessStoryActivity extends BaseActivity {
    private RecyclerView storyRecycler;
    private RecyclerView jobRecycler;
    Context context;
    private ArrayList<Story> stories = new ArrayList<>();
    ArrayList<String> jobTitles = new ArrayList<>();
    ArrayList<String> jobNames = new ArrayList<>();
    ArrayList<String> profilePhotos = new ArrayList<>();
    ArrayList<String> companyLogos = new ArrayList<>();
    public ArrayList<String> storyNames = new ArrayList<>();
    public ArrayList<String> storyDetailsList = new ArrayList<>();
    JobClickListener storyClickListener;
    private StoryAdapter storyAdapter;
    private JobAdapter jobAdapter;
    UserInfo userInfo;
    private ApiClient apiClient;
    LoadingDialog loadingHelper;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success_story);

        context = this;
        // Receive user data from the intent
        userInfo = getIntent().getParcelableExtra("info");
        // Without the "info" extra, an empty UserInfo stands in so the getUserId and token calls
        // below do not hit null.
        if(userInfo == null) userInfo = new UserInfo();
        loadingHelper = new LoadingDialog(this);
        loadingHelper.show();

        // Initialize ApiClient
        apiClient = new ApiClient(context);

        // Log analytics event
        Bundle firebaseBundle = new Bundle();
        firebaseBundle.putString("USER_ID", userInfo.getUserId());
        AnalyticsLogger analyticsLogger = new AnalyticsLogger(this);
        analyticsLogger.logEvent("success_story", firebaseBundle);

        // Initialize views
        storyRecycler = findViewById(R.id.recycler_view_success_story);
        jobRecycler = findViewById(R.id.recycler_view_new_job);
        backButton = findViewById(R.id.back);

        LinearLayoutManager storyLayoutManager = new LinearLayoutManager(context);
        storyLayoutManager.A2(true);
        storyLayoutManager.z2(true);

        LinearLayoutManager jobLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        jobLayoutManager.A2(true);
        jobLayoutManager.z2(true);

        storyRecycler.setLayoutManager(storyLayoutManager);
        jobRecycler.setLayoutManager(jobLayoutManager);

        SessionManager sessionManager = new SessionManager(context);
        storyClickListener = new JobClickListener() {
            @Override
            public void onItemClick(int position) {
                // Open SuccessStoryDetails for the selected story
                userInfo.setSelectedStory(position);

                Bundle bundle1 = new Bundle();
                bundle1.putString("USER_ID", userInfo.getUserId());
                bundle1.putString("FROM", "success_story");
                // The value logged here is the list position stored by setSelectedStory.
                bundle1.putString("SUCCESS_STORY_ID", String.valueOf(userInfo.getSelectedStory()));

                AnalyticsLogger analyticsLogger = new AnalyticsLogger(SuccessStoryActivity.this);
                analyticsLogger.logEvent("single_success_story", bundle1);

                Intent intent = new Intent(SuccessStoryActivity.this, SuccessStoryDetails.class);
                intent.putExtra("info", userInfo);
                startActivity(intent);
            }
        };

        // Load right away, or fetch new tokens first
        if(userInfo.isTokenValid(context)){
            loadStories();
        } else {
            userInfo.requestNewToken(new UserInfo.TokenCallback() {
                @Override
                public void onResponse(JSONObject response) {
                    // These defaults are what get saved if parsing stops early; if "expires_in" is
                    // missing, "refresh_token" is never read and stays empty.
                    String accessToken = "", refreshToken = "";
                    int expireIn = 0;
                    try {
                        accessToken = response.getString("access_token");
                        expireIn = response.getInt("expires_in");
                        refreshToken = response.getString("refresh_token");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    userInfo.setAccessToken(accessToken);
                    userInfo.setExpiresIn(expireIn);
                    userInfo.setRefreshToken(refreshToken);
                    // Tokens are stored in the session and on userInfo before loadStories runs, so
                    // its requests use the new access token.
                    sessionManager.saveTokens(accessToken, refreshToken, expireIn);
                    loadStories();
                }
                @Override
                public void onError(VolleyError error) {
                    System.out.println(error);
                }
            }, context);
        }

        backButton.setOnClickListener(v -> onBackPressed());
    }

    /**
     * Sends the stories request and the jobs request independently, in either completion order.
     * The lists are only appended to, so a second call adds every entry again.
     */
    public void loadStories() {
        apiClient.requestSuccessStories(new ApiClient.UserDataListener() {
            @Override
            public void onResponse(JSONArray response) {
                // Each entry is parsed on its own; a malformed one is skipped and the rest are
                // kept.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        int storyId = jsonObject.getInt("story_id");
                        String titleDisplay = jsonObject.getString("title_display");
                        // getString returns the text "null" for a JSON null, so both forms become
                        // an empty string.
                        if (titleDisplay == null || titleDisplay.equals("null")) titleDisplay = "";
                        String name = jsonObject.getString("name");
                        if (name == null || name.equals("null")) name = "";
                        String image = jsonObject.getString("image");
                        if (image == null || image.equals("null")) image = "";
                        String story_details = jsonObject.getString("story_details");
                        if (story_details == null || story_details.equals("null")) story_details = "";
                        int like_count = jsonObject.getInt("like_count");
                        boolean is_visible = jsonObject.getBoolean("is_visible");
                        Story s = new Story(storyId, titleDisplay, name, image, story_details, like_count,is_visible);
                        // Hidden stories are dropped here, so adapter positions count only visible
                        // ones.
                        if(s.isVisible()) stories.add(s);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                storyAdapter = new StoryAdapter(context, stories, storyClickListener,userInfo);
                // With PREVENT, the RecyclerView does not restore saved scroll state for this
                // adapter.
                storyAdapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT);
                storyRecycler.setAdapter(storyAdapter);
            }

            @Override
            public void onError(VolleyError error) {

            }
        }, userInfo.getAuthToken(context), null, userInfo.getSuccessStoriesUrl());

        // Fetch new jobs
        apiClient.requestJsonArray(new ApiClient.ApiCallback() {
            @Override
            public void onResponse(JSONArray response) {
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        // The four lists are read by index together, one slot per job.
                        jobTitles.add(jsonObject.getString("job_title"));
                        jobNames.add(jsonObject.getString("name"));
                        profilePhotos.add(jsonObject.getString("profile_photo"));
                        companyLogos.add(jsonObject.getString("company_logo"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                jobAdapter = new JobAdapter(context, jobTitles, jobNames, profilePhotos, companyLogos,userInfo);
                jobAdapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT);
                jobRecycler.setAdapter(jobAdapter);
                // The dialog is dismissed only here, after the jobs list is shown.
                loadingHelper.dismiss();
            }

            @Override
            public void onError(VolleyError error) {

            }
        }, userInfo.getAuthToken(context), userInfo.getNewJobsUrl());


    }
}
