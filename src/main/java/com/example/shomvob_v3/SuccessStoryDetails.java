/*
 * Shows one success story fetched through new_user_info.getSingleStory. onCreate binds the views,
 * takes the new_user_info passed in the "info" extra and wires the back button, then starts the
 * request. The text and image are filled only inside the asynchronous callback; on error only a
 * toast appears and the views keep their layout defaults.
 */
package com.example.shomvob_v3;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

/**
 * One success story, the one getSelectedStoryId() names.
 */
public class SuccessStoryDetails extends AppCompatActivity {
    private TextView title, name, details, likeCount;
    private ImageView image;
    private Button back;
    private new_user_info newUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success_story_details);

        title = findViewById(R.id.story_title);
        name = findViewById(R.id.story_name);
        details = findViewById(R.id.story_details);
        likeCount = findViewById(R.id.like_count);
        image = findViewById(R.id.story_image);
        back = findViewById(R.id.back);

        // The "info" extra must be present: newUserInfo is used below without a null check.
        newUserInfo = getIntent().getParcelableExtra("info");

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        newUserInfo.getSingleStory(new new_user_info.VolleyRequestListenerSingleStory() {
            @Override
            public void onResponseSingleStory(JSONObject response) {
                title.setText(response.optString("title_display"));
                name.setText(response.optString("name"));
                details.setText(response.optString("story_details"));
                // optInt gives 0 when like_count is missing or not a number, so such a story shows
                // "0".
                likeCount.setText(Integer.toString(response.optInt("like_count")));
                // optString returns "" for a missing key. Picasso rejects an empty path, so a
                // story without an image skips loading and keeps the layout's picture.
                if (!response.optString("image").isEmpty()) {
                    Picasso.get().load(response.optString("image")).into(image);
                }
            }

            @Override
            public void onError(VolleyError error) {
                newUserInfo.toast(SuccessStoryDetails.this, "Something went wrong. Please try again later.");
            }
        }, SuccessStoryDetails.this);
    }
}
