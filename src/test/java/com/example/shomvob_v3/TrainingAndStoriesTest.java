package com.example.shomvob_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.shomvob_v3.adapter.success_story_adapter;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Map;

/** J11 training videos and J12 success stories, from home's tabs. */
@Config(qualifiers = "h1000dp")
public class TrainingAndStoriesTest extends BackendTest {

    /** Home for the seeded user with the given bottom tab tapped; answers that tab's list once it has rows. */
    private RecyclerView openTab(int tab, int list) throws Exception {
        new_user_info info = logIn(PHONE);
        screen = launch(new Intent(context, home.class).putExtra("info", info));
        ((BottomNavigationView) screen.findViewById(R.id.bottom_navigation)).setSelectedItemId(tab);
        waitFor(() -> screen.findViewById(list) != null);
        RecyclerView rows = screen.findViewById(list);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        return rows;
    }

    private Activity screen;

    private RecyclerView.ViewHolder row(RecyclerView rows, int position) {
        waitFor(() -> rows.findViewHolderForAdapterPosition(position) != null);
        return rows.findViewHolderForAdapterPosition(position);
    }

    private int positionOfStory(RecyclerView stories, int storyId) {
        success_story_adapter adapter = (success_story_adapter) stories.getAdapter();
        for (int i = 0; i < adapter.successStories.size(); i++) {
            if (adapter.successStories.get(i).getStoryId() == storyId) {
                return i;
            }
        }
        throw new AssertionError("story " + storyId + " not shown");
    }

    private long likeCount(long storyId) {
        return (Long) backend.Server.rows("success_story").stream().filter(r -> r.get("id").equals(storyId)).findFirst().get().get("like_count");
    }

    @Test
    public void aVideoTapHandsItsLinkToTheBrowser() throws Exception {
        RecyclerView videos = openTab(R.id.nav_training, R.id.recycler_view_training_post);
        assertEquals(2, videos.getAdapter().getItemCount());
        row(videos, 1).itemView.performClick();
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.youtube.com/watch?v=aaaaaaaaaa2", browser.getDataString());
    }

    @Test
    public void likeThenUnlikeMovesThatStorysCount() throws Exception {
        RecyclerView stories = openTab(R.id.nav_story, R.id.recycler_view_success_story);
        int second = positionOfStory(stories, 2), first = positionOfStory(stories, 1);
        RecyclerView.ViewHolder holder = row(stories, second);
        ImageView heart = holder.itemView.findViewById(R.id.like_button);
        TextView count = holder.itemView.findViewById(R.id.like_count);
        waitFor(() -> "like".equals(heart.getTag()));

        // Each tap is followed by a bind of the other story (as a scroll would do) while the calls are on their way.
        heart.performClick();
        stories.getAdapter().notifyItemChanged(first);
        waitFor(() -> likeCount(2) == 6);
        assertEquals(12L, likeCount(1));
        waitFor(() -> "6".equals(count.getText().toString()) && "liked".equals(heart.getTag()));

        heart.performClick();
        stories.getAdapter().notifyItemChanged(first);
        waitFor(() -> likeCount(2) == 5);
        assertEquals(12L, likeCount(1));
        waitFor(() -> "5".equals(count.getText().toString()));
        Map<String, Object> like = backend.Server.rows("success_story_like_data").stream()
                .filter(r -> USER_ID.equals(r.get("user_id")) && Long.valueOf(2).equals(r.get("story_id"))).findFirst().get();
        assertEquals(false, like.get("is_liked"));
    }

    @Test
    public void aStoryTapOpensItsDetails() throws Exception {
        RecyclerView stories = openTab(R.id.nav_story, R.id.recycler_view_success_story);
        row(stories, positionOfStory(stories, 2)).itemView.performClick();
        Activity details = next();
        assertTrue(details instanceof SuccessStoryDetails);
        TextView title = details.findViewById(R.id.story_title);
        waitFor(() -> title.getText().length() > 0);
        assertEquals("করিম মিয়া", title.getText().toString());
        assertEquals("নিরাপত্তা প্রহরী, Nirapad Security Services", ((TextView) details.findViewById(R.id.story_name)).getText().toString());
        assertEquals("5", ((TextView) details.findViewById(R.id.like_count)).getText().toString());
    }
}
