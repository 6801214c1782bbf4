/*
 * Exercises home's training and success-story tabs against the test backend: video rows open the
 * browser, stories can be liked and unliked, failed loads close the loader with a network toast,
 * and reused rows drop old pictures. openTab and openFailingTab log the seeded user in, launch
 * home and select a tab, storing the activity in screen, which the tests then read. The tall
 * h1000dp screen lets several rows be laid out at once. Rows are located by story id rather than
 * position, and picture checks advance the paused clock through shows. Tests that insert rows or
 * inject failures start the server again at the end.
 */
package com.example.shomvob_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.example.shomvob_v3.adapter.success_story_adapter;
import com.example.shomvob_v3.adapter.success_story_adapter2;
import com.example.shomvob_v3.adapter.training_post_adapter;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Training videos and success stories, from home's tabs. */
@Config(qualifiers = "h1000dp")
public class TrainingAndStoriesTest extends BackendTest {

    /** Home for the seeded user with the given bottom tab tapped; answers that tab's list once it has rows. */
    private RecyclerView openTab(int tab, int list) throws Exception {
        // Logs the seeded user in and launches home with its info extra.
        new_user_info info = logIn(PHONE);
        screen = launch(new Intent(context, home.class).putExtra("info", info));
        ((BottomNavigationView) screen.findViewById(R.id.bottom_navigation)).setSelectedItemId(tab);
        // The tab's list is only in the layout once the tab's content is shown, so its presence is
        // awaited first.
        waitFor(() -> screen.findViewById(list) != null);
        RecyclerView rows = screen.findViewById(list);
        // Returns only once the adapter holds at least one row, so callers can count and bind
        // rows.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        return rows;
    }

    /**
     * Home activity of the current test, set by openTab or openFailingTab and read for started
     * intents and for other lists.
     */
    private Activity screen;

    /** Home for the seeded user with the given bottom tab tapped, when its loads fail: waits for the error toast. */
    private void openFailingTab(int tab) throws Exception {
        screen = launch(new Intent(context, home.class).putExtra("info", logIn(PHONE)));
        ((BottomNavigationView) screen.findViewById(R.id.bottom_navigation)).setSelectedItemId(tab);
        // Waits for the network toast that the failed loads end in.
        waitFor(() -> toastIs(NETWORK));
    }

    private RecyclerView.ViewHolder row(RecyclerView rows, int position) {
        // A row exists only once it is laid out, so the holder is polled for before use.
        waitFor(() -> rows.findViewHolderForAdapterPosition(position) != null);
        return rows.findViewHolderForAdapterPosition(position);
    }

    /** Whether the view shows a picture yet; Picasso hands its results over after 200 ms of the (paused) clock. */
    private static boolean shows(ImageView picture) {
        // Each call moves the paused clock 50 ms, so inside waitFor Picasso's 200 ms pass after
        // four calls.
        ShadowSystemClock.advanceBy(Duration.ofMillis(50));
        return picture.getDrawable() != null;
    }

    private int positionOfStory(RecyclerView stories, int storyId) {
        success_story_adapter adapter = (success_story_adapter) stories.getAdapter();
        // Finds a story's adapter position by id, throwing when the list does not contain it.
        for (int i = 0; i < adapter.successStories.size(); i++) {
            if (adapter.successStories.get(i).getStoryId() == storyId) {
                return i;
            }
        }
        throw new AssertionError("story " + storyId + " not shown");
    }

    private long likeCount(long storyId) {
        // Reads the like_count the server stores for that story; the row must exist.
        return (Long) backend.Server.rows("success_story").stream().filter(r -> r.get("id").equals(storyId)).findFirst().get().get("like_count");
    }

    @Test
    public void aVideoTapHandsItsLinkToTheBrowser() throws Exception {
        RecyclerView videos = openTab(R.id.nav_training, R.id.recycler_view_training_post);
        // Two visible seeded videos; the second row's tap is the one checked.
        assertEquals(2, videos.getAdapter().getItemCount());
        row(videos, 1).itemView.performClick();
        // The tap starts an ACTION_VIEW intent carrying the video's link.
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.youtube.com/watch?v=aaaaaaaaaa2", browser.getDataString());
    }

    @Test
    public void aFailedVideoLoadClosesTheLoaderAndSaysSo() throws Exception {
        // Failing the training_videos load makes opening the tab end in the network toast.
        backend.Server.fail("GET /rest/v1/training_videos");
        openFailingTab(R.id.nav_training);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        backend.Server.start(54321);
    }

    @Test
    public void aRecycledVideoRowWithoutAPictureShowsNone() throws Exception {
        Map<String, Object> video = new HashMap<>();
        video.put("title", "ছবি ছাড়া");
        // An empty video_image gives a row with no picture.
        video.put("video_image", "");
        video.put("youtube_link", "https://www.youtube.com/watch?v=aaaaaaaaaa4");
        video.put("is_visible", true);
        backend.Server.insert("training_videos", video);
        RecyclerView videos = openTab(R.id.nav_training, R.id.recycler_view_training_post);
        training_post_adapter adapter = (training_post_adapter) videos.getAdapter();
        // Index of the video without a picture; its place in the list isn't fixed.
        int bare = adapter.post_background.indexOf("");
        // Takes a row that has a picture: position 1 when the bare video is first, else position
        // 0.
        training_post_adapter.viewholder holder = (training_post_adapter.viewholder) row(videos, bare == 0 ? 1 : 0);
        // Waits until that row shows its loaded picture.
        waitFor(() -> shows(holder.post_background));

        adapter.onBindViewHolder(holder, bare); // the row is reused for the video without a picture
        // Binding the bare video must clear the earlier picture, not leave it.
        assertNull(holder.post_background.getDrawable());
        backend.Server.start(54321); // the seed's videos again, for the other tests
    }

    @Test
    public void likeThenUnlikeMovesThatStorysCount() throws Exception {
        RecyclerView stories = openTab(R.id.nav_story, R.id.recycler_view_success_story);
        // Stories are looked up by id since their order comes from the adapter.
        int second = positionOfStory(stories, 2), first = positionOfStory(stories, 1);
        RecyclerView.ViewHolder holder = row(stories, second);
        ImageView heart = holder.itemView.findViewById(R.id.like_button);
        TextView count = holder.itemView.findViewById(R.id.like_count);
        // Waits for the heart's tag to read "like", the state for a story the user hasn't liked,
        // once its lookup has answered.
        waitFor(() -> "like".equals(heart.getTag()));

        // Each tap is followed by a bind of the other story (as a scroll would do) while the calls are on their way.
        heart.performClick();
        stories.getAdapter().notifyItemChanged(first);
        // Story 2's count goes from 5 to 6, while story 1's 12 is untouched by the rebind.
        waitFor(() -> likeCount(2) == 6);
        assertEquals(12L, likeCount(1));
        // The row updates its count text and its tag after the server answers.
        waitFor(() -> "6".equals(count.getText().toString()) && "liked".equals(heart.getTag()));

        heart.performClick();
        stories.getAdapter().notifyItemChanged(first);
        // Unliking takes the count back to 5.
        waitFor(() -> likeCount(2) == 5);
        assertEquals(12L, likeCount(1));
        waitFor(() -> "5".equals(count.getText().toString()));
        Map<String, Object> like = backend.Server.rows("success_story_like_data").stream()
                .filter(r -> USER_ID.equals(r.get("user_id")) && Long.valueOf(2).equals(r.get("story_id"))).findFirst().get();
        // Unliking keeps the user's like row and sets is_liked to false.
        assertEquals(false, like.get("is_liked"));
    }

    @Test
    public void aLikeTappedWhileTheLookupHasNotAnsweredInsertsTheLike() throws Exception {
        // Failing the like lookup means each heart is tapped before any lookup has answered.
        backend.Server.fail("GET /rest/v1/success_story_like_data");
        RecyclerView stories = openTab(R.id.nav_story, R.id.recycler_view_success_story);
        RecyclerView.ViewHolder holder = row(stories, positionOfStory(stories, 2));
        ImageView heart = holder.itemView.findViewById(R.id.like_button);
        TextView count = holder.itemView.findViewById(R.id.like_count);
        heart.performClick();
        waitFor(() -> likeCount(2) == 6);
        waitFor(() -> "6".equals(count.getText().toString()) && "liked".equals(heart.getTag()));
        // With no earlier record found, the tap inserts a row with is_liked true.
        assertTrue(backend.Server.rows("success_story_like_data").stream().anyMatch(r -> USER_ID.equals(r.get("user_id"))
                && Long.valueOf(2).equals(r.get("story_id")) && Boolean.TRUE.equals(r.get("is_liked"))));
        backend.Server.start(54321);
    }

    @Test
    public void aLateLikeLookupLeavesARowThatNowShowsAnotherStory() throws Exception {
        RecyclerView stories = openTab(R.id.nav_story, R.id.recycler_view_success_story);
        success_story_adapter adapter = (success_story_adapter) stories.getAdapter();
        int first = positionOfStory(stories, 1), second = positionOfStory(stories, 2);
        ImageView liked = row(stories, first).itemView.findViewById(R.id.like_button);
        success_story_adapter.viewholder holder = (success_story_adapter.viewholder) row(stories, second);
        // Waits until story 1's heart shows liked and story 2's row has a tag from its own lookup.
        waitFor(() -> "liked".equals(liked.getTag()) && holder.like.getTag() != null);
        Object own = holder.like.getTag(); // story 2 is not liked: "like", or "r_like" once liked and unliked

        // A fast scroll binds the row to story 1 (liked) and back to story 2 before story 1's lookup answers.
        String[] tagOnStory1sAnswer = new String[1];
        // Records the reused row's tag at the moment story 1's like lookup finishes, matched by
        // the story_id filter in its URL.
        RequestQueue.RequestFinishedListener<Object> answered = request -> {
            if (request.getUrl().contains("story_id=eq.1")) {
                tagOnStory1sAnswer[0] = String.valueOf(holder.like.getTag());
            }
        };
        RequestQueue queue = MySingleton.getInstance(context).getRequestQueue();
        queue.addRequestFinishedListener(answered);
        // Binds the holder to story 1 and straight back to story 2, so story 1's lookup is still
        // on its way.
        adapter.onBindViewHolder(holder, first);
        adapter.onBindViewHolder(holder, second);
        waitFor(() -> tagOnStory1sAnswer[0] != null);
        queue.removeRequestFinishedListener(answered);
        // The late answer for story 1 must leave the tag that story 2's row had.
        assertEquals(own, tagOnStory1sAnswer[0]);
    }

    @Test
    public void failedStoryLoadsCloseTheLoaderAndSaySo() throws Exception {
        // Both loads behind the story tab fail.
        backend.Server.fail("POST /rest/v1/rpc/success_story_detail_card");
        backend.Server.fail("GET /rest/v1/rpc/successful_job_application");
        openFailingTab(R.id.nav_story);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        backend.Server.start(54321);
    }

    @Test
    public void recycledStoryAndNewJobRowsWithoutAPictureShowNone() throws Exception {
        Map<String, Object> story = new HashMap<>();
        story.put("title_display", "ছবি ছাড়া গল্প");
        story.put("name", "Bare");
        story.put("image", "");
        story.put("story_details", "");
        story.put("like_count", 0L);
        story.put("is_visible", true);
        // insert returns the stored row, whose generated id locates the bare story later.
        long bareStory = (Long) backend.Server.insert("success_story", story).get("id");
        Map<String, Object> job = new HashMap<>();
        job.put("job_title", "লোগো ছাড়া কাজ");
        job.put("company_logo", "");
        job.put("status", "inactive");
        Map<String, Object> hired = new HashMap<>();
        // The user_job row links the inserted job without a logo to the seeded user, so it shows
        // up in the new-job list.
        hired.put("job_listing", backend.Server.insert("job_listing", job).get("id"));
        hired.put("user_id", USER_ID);
        hired.put("status", 4L);
        backend.Server.insert("user_job", hired);

        RecyclerView stories = openTab(R.id.nav_story, R.id.recycler_view_success_story);
        success_story_adapter storyAdapter = (success_story_adapter) stories.getAdapter();
        success_story_adapter.viewholder storyRow = (success_story_adapter.viewholder) row(stories, positionOfStory(stories, 2));
        waitFor(() -> shows(storyRow.story_img));
        // Rebinding a row that showed story 2's picture to the bare story must leave no drawable.
        storyAdapter.onBindViewHolder(storyRow, positionOfStory(stories, (int) bareStory)); // the row is reused for the story without a picture
        assertNull(storyRow.story_img.getDrawable());

        RecyclerView jobs = screen.findViewById(R.id.recycler_view_new_job);
        // Three rows, including the inserted job.
        waitFor(() -> jobs.getAdapter() != null && jobs.getAdapter().getItemCount() == 3);
        success_story_adapter2 jobAdapter = (success_story_adapter2) jobs.getAdapter();
        int bare = jobAdapter.companyLogo.indexOf("");
        // Scrolls a row with a logo into view first, so its holder exists.
        jobs.scrollToPosition(bare == 0 ? 1 : 0);
        success_story_adapter2.viewholder jobRow = (success_story_adapter2.viewholder) row(jobs, bare == 0 ? 1 : 0);
        waitFor(() -> shows(jobRow.company_logo));
        jobAdapter.onBindViewHolder(jobRow, bare);
        assertNull(jobRow.company_logo.getDrawable());
        backend.Server.start(54321); // the seed's stories and jobs again, for the other tests
    }

    @Test
    public void aStoryTapOpensItsDetails() throws Exception {
        RecyclerView stories = openTab(R.id.nav_story, R.id.recycler_view_success_story);
        // Tapping story 2 opens SuccessStoryDetails, whose text arrives only after a load.
        row(stories, positionOfStory(stories, 2)).itemView.performClick();
        Activity details = next();
        assertTrue(details instanceof SuccessStoryDetails);
        TextView title = details.findViewById(R.id.story_title);
        waitFor(() -> title.getText().length() > 0);
        assertEquals("করিম মিয়া", title.getText().toString());
        assertEquals("নিরাপত্তা প্রহরী, Nirapad Security Services", ((TextView) details.findViewById(R.id.story_name)).getText().toString());
        // The like count shown is story 2's seeded 5.
        assertEquals("5", ((TextView) details.findViewById(R.id.like_count)).getText().toString());
    }
}
