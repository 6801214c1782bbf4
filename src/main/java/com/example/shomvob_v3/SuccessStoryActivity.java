/*
 * Loads two server lists once the user's access token can be used: success-story cards through a
 * POST and new-job cards through a GET, both sent back to back from loadStories. onCreate sets up
 * both layouts and the story click listener, then either calls loadStories at once or first
 * refreshes the token through new_user_info and stores the new tokens in Session. Both requests
 * share userInfo and loadingHelper. userInfo is also handed to each adapter, and when a story is
 * tapped it is passed on to SuccessStoryDetails.
 */
package com.example.shomvob_v3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.shomvob.app.R;

import com.example.shomvob_v3.adapter.success_story_adapter;
import com.example.shomvob_v3.adapter.success_story_adapter2;
import com.example.shomvob_v3.model.SingleEducationInformation;
import com.example.shomvob_v3.model.SuccessStory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows visible success stories in a vertical list and new jobs in a horizontal list; the loading
 * dialog stays up until the jobs response arrives or a request fails.
 */
public class SuccessStoryActivity extends BaseActivity {
    private RecyclerView storyRecycler;
    private RecyclerView jobRecycler;
    Context context;
    /**
     * Holds only stories whose is_visible flag was true. The story adapter is built on this same
     * list.
     */
    private ArrayList<SuccessStory> stories = new ArrayList<>();
    /**
     * jobTitles, personNames, profilePhotos and companyLogos are parallel lists: index i in each
     * belongs to the same job.
     */
    ArrayList<String> jobTitles = new ArrayList<>();
    ArrayList<String> personNames = new ArrayList<>();
    ArrayList<String> profilePhotos = new ArrayList<>();
    ArrayList<String> companyLogos = new ArrayList<>();
    public ArrayList<String> storyNames = new ArrayList<>();
    public ArrayList<String> storyDetailsList = new ArrayList<>();
    RecyclerViewInterface storyClickListener;
    private success_story_adapter storyAdapter;
    private success_story_adapter2 jobAdapter;
    /**
     * Carries the token, request headers and endpoint URLs. The token refresh and the click
     * listener change it in place.
     */
    new_user_info userInfo;
    private ApiCall apiClient;
    loadingDialog loadingHelper;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success_story);

        context = this;
        // Receive user data from the intent
        userInfo = getIntent().getParcelableExtra("info");
        // Without the "info" extra, an empty new_user_info is used so the getUser_id and token calls
        // below do not hit null.
        if(userInfo == null) userInfo = new new_user_info();
        // The dialog opens before any request is sent. It is closed only from the response and
        // error callbacks.
        loadingHelper = new loadingDialog(this);
        loadingHelper.startLoadingDialog();

        // Initialize ApiCall
        apiClient = new ApiCall(context);

        // Log analytics event
        Bundle firebaseBundle = new Bundle();
        firebaseBundle.putString("USER_ID", userInfo.getUser_id());
        EventManager analyticsLogger = new EventManager(this);
        analyticsLogger.saveEvent("success_story", firebaseBundle);

        // Initialize views
        storyRecycler = findViewById(R.id.recycler_view_success_story);
        jobRecycler = findViewById(R.id.recycler_view_new_job);
        backButton = findViewById(R.id.back);

        // With both reverseLayout and stackFromEnd set, LinearLayoutManager anchors items at the
        // start of the view and draws them in reverse order, so the last story in the list shows
        // first, at the top.
        LinearLayoutManager storyLayoutManager = new LinearLayoutManager(context);
        storyLayoutManager.setStackFromEnd(true);
        storyLayoutManager.setReverseLayout(true);

        // The same reversed setup on a horizontal list puts the last job at the start edge.
        LinearLayoutManager jobLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        jobLayoutManager.setStackFromEnd(true);
        jobLayoutManager.setReverseLayout(true);

        storyRecycler.setLayoutManager(storyLayoutManager);
        jobRecycler.setLayoutManager(jobLayoutManager);

        // Used only in the token-refresh path, to save the new tokens.
        Session sessionManager = new Session(context);
        // The story adapter reports taps here. The position counts only visible stories, since
        // hidden ones never enter the list, so it is not the server's story_id.
        storyClickListener = new RecyclerViewInterface() {
            @Override
            public void onItemClick(int position) {
                // Open SuccessStoryDetails for the selected story
                userInfo.setSelectedStoryId(position);

                Bundle eventBundle = new Bundle();
                eventBundle.putString("USER_ID", userInfo.getUser_id());
                eventBundle.putString("FROM", "success_story");
                // The value logged here is the list position stored by setSelectedStoryId.
                eventBundle.putString("SUCCESS_STORY_ID", String.valueOf(userInfo.getSelectedStoryId()));

                EventManager analyticsLogger = new EventManager(SuccessStoryActivity.this);
                analyticsLogger.saveEvent("single_success_story", eventBundle);

                // userInfo, now holding the selected position, travels to the details screen as
                // the "info" extra.
                Intent intent = new Intent(SuccessStoryActivity.this, SuccessStoryDetails.class);
                intent.putExtra("info", userInfo);
                startActivity(intent);
            }

            // The two-argument variant of the interface does nothing on this screen.
            @Override
            public void onItemClick(int position, ArrayList<SingleEducationInformation> eduInfo) {

            }
        };

        // Load right away, or fetch new tokens first
        if(userInfo.isTokenValid(context)){
            // A valid token lets both requests start straight away.
            loadStories();
        } else {
            // Otherwise the requests wait until a new token has arrived.
            userInfo.getNewToken(new new_user_info.VolleyRequestListenerToken() {
                @Override
                public void onResponsetoken(JSONObject response) {
                    // These defaults remain for any key that cannot be read, and the exception is
                    // only printed, so the values read before a failing key are still saved. For
                    // example, a response without refresh_token saves the new access token and
                    // expiry together with an empty refresh token.
                    String accessToken = "", refreshToken = "";
                    int expireIn = 0;
                    try {
                        accessToken = response.getString("access_token");
                        expireIn = response.getInt("expires_in");
                        refreshToken = response.getString("refresh_token");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    userInfo.setAccess_token(accessToken);
                    userInfo.setExpires_in(expireIn);
                    userInfo.setRefreshToken(refreshToken);
                    // The tokens go both into userInfo, which later supplies the request headers,
                    // and into Session.
                    sessionManager.setACCESS_TOKEN(accessToken, refreshToken, expireIn);
                    // Called only after the new tokens are stored.
                    loadStories();
                }
                @Override
                public void onError(VolleyError error) {
                    System.out.println(error);
                    // On failure neither list request is sent, so both lists stay empty and no
                    // adapter is attached.
                    loadingHelper.endLoadingDialog();
                    userInfo.toast(context, "নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
                }
            }, context);
        }

        backButton.setOnClickListener(v -> onBackPressed());
    }

    /**
     * Sends the stories POST and the jobs GET one after the other without waiting, so their
     * responses can arrive in either order. The lists are never cleared, so a second call appends
     * to them.
     */
    public void loadStories() {
        apiClient.postRequest2(new ApiCall.PostListener2() {
            @Override
            public void onResponse(JSONArray response) {
                // Each element is parsed on its own, so one malformed entry is skipped while the
                // rest are kept.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        int storyId = jsonObject.getInt("story_id");
                        String titleDisplay = jsonObject.getString("title_display");
                        // getString returns a JSON null as the text "null", which is mapped to an
                        // empty string here. For example, "name": null gives name "".
                        if (titleDisplay == null || titleDisplay.equals("null")) titleDisplay = "";
                        String name = jsonObject.getString("name");
                        if (name == null || name.equals("null")) name = "";
                        String image = jsonObject.getString("image");
                        if (image == null || image.equals("null")) image = "";
                        String story_details = jsonObject.getString("story_details");
                        if (story_details == null || story_details.equals("null")) story_details = "";
                        // getInt and getBoolean throw when the key is missing or not convertible,
                        // so the whole entry is dropped.
                        int like_count = jsonObject.getInt("like_count");
                        boolean is_visible = jsonObject.getBoolean("is_visible");
                        SuccessStory s = new SuccessStory(storyId, titleDisplay, name, image, story_details, like_count,is_visible);
                        // Hidden stories are parsed but never added.
                        if(s.isVisible()) stories.add(s);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The adapter is created once the whole array has been parsed. PREVENT holds back
                // restoring a saved scroll position for this adapter.
                storyAdapter = new success_story_adapter(context, stories, storyClickListener,userInfo);
                storyAdapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT);
                storyRecycler.setAdapter(storyAdapter);
            }

            @Override
            public void onError(VolleyError error) {
                loadingHelper.endLoadingDialog();
                userInfo.toast(context, "নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
            }
        }, userInfo.getTempHeaders(context), new JSONArray(), userInfo.getNewSuccessStoryCardUrl());

        // Fetch new jobs
        apiClient.getRequest(new ApiCall.GetListener() {
            @Override
            public void onResponse(JSONArray response) {
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        // The four lists are read by index together, one slot per job, so all four
                        // fields are read before any list grows and an entry missing one is skipped.
                        String jobTitle = jsonObject.getString("job_title"), personName = jsonObject.getString("name");
                        String profilePhoto = jsonObject.getString("profile_photo"), companyLogo = jsonObject.getString("company_logo");
                        jobTitles.add(jobTitle);
                        personNames.add(personName);
                        profilePhotos.add(profilePhoto);
                        companyLogos.add(companyLogo);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The four parallel lists are passed in the same order in which they were filled.
                jobAdapter = new success_story_adapter2(context, jobTitles, personNames, profilePhotos, companyLogos,userInfo);
                jobAdapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT);
                jobRecycler.setAdapter(jobAdapter);
                // The dialog is dismissed here, after the jobs list is shown, or when a request fails.
                loadingHelper.endLoadingDialog();
            }

            @Override
            public void onError(VolleyError error) {
                // An error here closes the dialog even if the stories request is still pending.
                loadingHelper.endLoadingDialog();
                userInfo.toast(context, "নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
            }
        }, userInfo.getTempHeaders(context), userInfo.getNewSuccessfulJobUrl());


    }
}
