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

import f1.BrowserLinkAction;
import f1.JobClickListener;
import f1.LoadingDialog;
import f1.SessionManager;

import h1.VideoAdapter;

import i1.VideoItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists training videos; tapping one opens its YouTube link through BrowserLinkAction.
 */
public class TipsActivity extends AppCompatActivity {
    private ImageView backButton;
    private RecyclerView videoRecycler;
    private ArrayList<VideoItem> videos = new ArrayList<>();
    private VideoAdapter videoAdapter;
    private JobClickListener videoClickListener;
    private UserInfo userInfo;
    private LoadingDialog loadingHelper;
    private ApiClient apiClient;
    private SessionManager appConfig;



    /**
     * Fetches the video list and binds it in one pass; entries are only appended, so repeated
     * calls duplicate them.
     */
    private void loadVideos() {
        ApiClient.ApiCallback callback = new ApiClient.ApiCallback() {
            @Override
            public void onResponse(JSONArray response) {
                Log.i("TAG", "onResponse: " + response);
                // A malformed entry is skipped without stopping the loop.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        int id = jsonObject.getInt("id");
                        String videoImage = jsonObject.getString("video_image");
                        String youtubeLink = jsonObject.getString("youtube_link");
                        videos.add(new VideoItem(id, videoImage, youtubeLink));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                videoAdapter = new VideoAdapter(TipsActivity.this, videos, videoClickListener,1);
                videoAdapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT);
                videoRecycler.setAdapter(videoAdapter);
                // The loading dialog shown in onCreate is dismissed only after a successful
                // response.
                loadingHelper.dismiss();
            }

            @Override
            public void onError(VolleyError error) {

            }
        };
        // Visibility is filtered by the server through the "is_visible=eq.true" query, not in the
        // loop above.
        apiClient.requestJsonArray(callback, userInfo.getAuthToken(this), appConfig.getBaseUrl()+"/training_videos?select=*&is_visible=eq.true");
    }
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips);

        userInfo = getIntent().getParcelableExtra("info");
        appConfig = new SessionManager(this);
        apiClient = new ApiClient(this);
        loadingHelper = new LoadingDialog(this);
        loadingHelper.show();
        backButton = findViewById(R.id.back);
        videoRecycler = findViewById(R.id.tips_list);
        LinearLayoutManager jobLayoutManager = new LinearLayoutManager(this);
        jobLayoutManager.A2(false);
        jobLayoutManager.z2(true);
        videoRecycler.setLayoutManager(jobLayoutManager);
        videoClickListener = new JobClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes the videos list, the one the adapter was built from.
                userInfo.setVideoLink(videos.get(position).getYoutubeLink());
                BrowserLinkAction browserLinkAction = new BrowserLinkAction(TipsActivity.this,TipsActivity.this, Uri.parse(videos.get(position).getYoutubeLink()));
                browserLinkAction.launch();
            }
        };

        // Called last because the response handler uses the recycler, the listener and the loading
        // dialog set above.
        loadVideos();

    }
}
