/*
 * Fetches visible training videos and shows them in a reversed vertical list. onCreate opens the
 * loading dialog, sets up the list and the click listener, then calls loadVideos. That call sends
 * one GET and fills three parallel lists from the response. The adapter receives the ids and
 * images, while the click listener looks up the link at the same position, so the listener must
 * exist before loadVideos creates the adapter with it.
 */
package com.example.shomvob_v3;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.shomvob.app.R;

import com.example.shomvob_v3.adapter.training_post_adapter;
import com.example.shomvob_v3.model.SingleEducationInformation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists training videos; tapping one opens its YouTube link through VisitLink.
 */
public class TipsActivity extends AppCompatActivity {
    private ImageView backButton;
    private RecyclerView videoRecycler;
    /**
     * Holds the YouTube links. Index i matches the same video in videoIds and videoImages.
     */
    private ArrayList<String> videos = new ArrayList<>();
    private ArrayList<Integer> videoIds = new ArrayList<>();
    private ArrayList<String> videoImages = new ArrayList<>();
    private training_post_adapter videoAdapter;
    private RecyclerViewInterface videoClickListener;
    private new_user_info userInfo;
    private loadingDialog loadingHelper;
    private ApiCall apiClient;
    private Session appConfig;



    /**
     * Builds the response callback, then sends a single GET with the user's headers.
     */
    private void loadVideos() {
        ApiCall.GetListener callback = new ApiCall.GetListener() {
            @Override
            public void onResponse(JSONArray response) {
                Log.i("TAG", "onResponse: " + response);
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        // All three keys are read before any list grows, so an entry missing one
                        // is skipped and the lists stay aligned.
                        int id = jsonObject.getInt("id");
                        String videoImage = jsonObject.getString("video_image");
                        String youtubeLink = jsonObject.getString("youtube_link");
                        videoIds.add(id);
                        videoImages.add(videoImage);
                        videos.add(youtubeLink);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // Only ids and images reach the adapter, and clicks map back to videos by
                // position.
                videoAdapter = new training_post_adapter(TipsActivity.this, videoIds, videoImages, videoClickListener);
                videoAdapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT);
                videoRecycler.setAdapter(videoAdapter);
                // The loading dialog shown in onCreate is dismissed here, or in onError.
                loadingHelper.endLoadingDialog();
            }

            @Override
            public void onError(VolleyError error) {
                loadingHelper.endLoadingDialog();
                userInfo.toast(TipsActivity.this, "নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন");
            }
        };
        // The query asks the server for visible rows only, so unlike the success stories, no
        // visibility check is done on the device.
        apiClient.getRequest(callback, userInfo.getTempHeaders(this), appConfig.getSERVER_ENDPOINT()+"training_videos?select=*&is_visible=eq.true");
    }
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips);

        userInfo = getIntent().getParcelableExtra("info");
        appConfig = new Session(this);
        apiClient = new ApiCall(this);
        loadingHelper = new loadingDialog(this);
        loadingHelper.startLoadingDialog();
        backButton = findViewById(R.id.back);
        videoRecycler = findViewById(R.id.tips_list);
        // reverseLayout without stackFromEnd lays out from the end: position 0 sits at the bottom,
        // so on a full list the last video in the response appears at the top.
        LinearLayoutManager videoLayoutManager = new LinearLayoutManager(this);
        videoLayoutManager.setStackFromEnd(false);
        videoLayoutManager.setReverseLayout(true);
        videoRecycler.setLayoutManager(videoLayoutManager);
        videoClickListener = new RecyclerViewInterface() {
            @Override
            public void onItemClick(int position) {
                // The position indexes videos, which is filled in the same order as the ids the
                // adapter shows.
                userInfo.setSelectedVideoUrl(videos.get(position));
                VisitLink browserLinkAction = new VisitLink(TipsActivity.this,TipsActivity.this, Uri.parse(videos.get(position)));
                browserLinkAction.showUrlData();
            }

            @Override
            public void onItemClick(int position, ArrayList<SingleEducationInformation> eduInfo) {

            }
        };

        // Runs last so that the listener and the layout manager are ready when the response builds
        // the adapter.
        loadVideos();

    }
}
