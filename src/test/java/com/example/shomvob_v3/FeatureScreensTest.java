/*
 * Drives AppFeature in Robolectric against backend.Server and follows its links to the blog, tips
 * and success-story screens. openFeatures signs in, launches the screen and waits until the grid
 * has one cell per visible feature_cart row. tapLink finds a cell by the title of the app_banner
 * row that carries a given link, clicks it and returns the next started Intent; openThrough
 * launches that Intent, and tapRow lays out a list so one of its rows can be clicked. Tests that
 * make a route fail call backend.Server.start(54321) afterwards so later tests get a working
 * server.
 */
package com.example.shomvob_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** AppFeature, and the screens reached through its links: blogs, tips, success stories. */
public class FeatureScreensTest extends BackendTest {

    /** Opens AppFeature as a signed-in user and waits for every visible feature_cart row to be a cell. */
    private AppFeature openFeatures() throws Exception {
        new_user_info info = logIn(PHONE);
        AppFeature features = (AppFeature) launch(new Intent(context, AppFeature.class).putExtra("info", info));
        GridLayout grid = features.findViewById(R.id.app_feature2);
        // The wait compares the cell count with featureTitles, so a row that is hidden or has
        // another carousel_type must add no cell, or the wait never ends.
        waitFor(() -> grid.getChildCount() == featureTitles().size());
        return features;
    }

    /**
     * Builds the expected grid order from the backend table. It keeps rows whose is_visible2 is
     * exactly Boolean.TRUE, so a null counts as hidden, then sorts them ascending by
     * display_sorting_id. The cast means that value must be stored as a Long, and a null would
     * throw once two rows are compared.
     */
    private static List<String> featureTitles() {
        return backend.Server.rows("app_banner").stream()
                .filter(r -> "feature_cart".equals(r.get("carousel_type")) && Boolean.TRUE.equals(r.get("is_visible2")))
                .sorted(Comparator.comparing(r -> (Long) r.get("display_sorting_id")))
                .map(r -> (String) r.get("title")).collect(Collectors.toList());
    }

    private static String label(GridLayout grid, int i) {
        // The cell's child at index 1 is read as the title TextView; a cell built another way
        // fails with ClassCastException.
        return ((TextView) ((ViewGroup) grid.getChildAt(i)).getChildAt(1)).getText().toString();
    }

    /** Taps the cell whose row has that link and returns the Intent it started, or null. */
    private static Intent tapLink(AppFeature features, String link) {
        GridLayout grid = features.findViewById(R.id.app_feature2);
        // The title comes from the first app_banner row with that link, and findFirst().get()
        // throws NoSuchElementException when no row has it. Cells are then matched by title, so
        // two rows sharing a title would hit whichever cell comes first.
        String title = (String) backend.Server.rows("app_banner").stream()
                .filter(r -> link.equals(r.get("link"))).findFirst().get().get("title");
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (label(grid, i).equals(title)) {
                grid.getChildAt(i).performClick();
                // Whatever lastStarted gives is returned, including null when the click started
                // nothing, which anUnknownClassNameOpensNothing depends on.
                return lastStarted();
            }
        }
        throw new AssertionError("no cell " + title);
    }

    private static void tapRow(RecyclerView list, int position) {
        // Measuring and laying the list out on a 1000 by 4000 area makes it bind view holders;
        // without a layout findViewHolderForAdapterPosition can return null and the click throws.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void theGridFollowsTheDisplayOrderAndEachLinkKindOpensItsPlace() throws Exception {
        AppFeature features = openFeatures();
        GridLayout grid = features.findViewById(R.id.app_feature2);
        // Reading the titles from the backend lets the expected order follow display_sorting_id
        // instead of a fixed list.
        List<String> titles = featureTitles();
        for (int i = 0; i < titles.size(); i++) {
            assertEquals(titles.get(i), label(grid, i));
        }

        Intent fragment = tapLink(features, "job_fragment");
        assertEquals(home.class.getName(), fragment.getComponent().getClassName());
        // With 0 as the default, a missing fragment extra fails this check instead of passing by
        // chance.
        assertEquals(2, fragment.getIntExtra("fragment", 0));
        assertTrue(fragment.getParcelableExtra("info") instanceof new_user_info);

        Intent screen = tapLink(features, "BlogsActivity");
        assertEquals(BlogsActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals(USER_ID, ((new_user_info) screen.getParcelableExtra("info")).getUser_id());

        // A link that is a web address opens as ACTION_VIEW on that address, not as a class name.
        Intent browser = tapLink(features, "https://www.example.com/help-center");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/help-center", browser.getDataString());
    }

    @Test
    public void anUnknownClassNameOpensNothing() throws Exception {
        // Adds a visible feature_cart row of link_type class whose link names no screen, borrowing
        // a real image_link from the first banner so only the link differs.
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("title", "অজানা");
        row.put("link", "NoSuchScreen");
        row.put("image_link", backend.Server.rows("app_banner").get(0).get("image_link"));
        row.put("link_type", "class");
        row.put("display_sorting_id", 20L);
        row.put("carousel_type", "feature_cart");
        row.put("is_visible2", true);
        backend.Server.insert("app_banner", row);

        // openFeatures waits for one cell per visible row, so the new cell exists before the tap,
        // and the click must start no activity.
        assertNull(tapLink(openFeatures(), "NoSuchScreen"));
    }

    /** Opens AppFeature and taps the cell linking that screen's class; returns the screen it opens. */
    private Activity openThrough(String className) throws Exception {
        return launch(tapLink(openFeatures(), className));
    }

    private static Intent lastStarted() {
        // After a wait whose condition is already true, getNextStartedActivity removes and returns
        // the next started Intent, or null if none was started.
        waitFor(() -> true);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void blogsNotForEmployersAreListedAndATapOpensTheBlog() throws Exception {
        Activity blogs = openThrough("BlogsActivity");
        RecyclerView list = blogs.findViewById(R.id.blogs_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());

        tapRow(list, 0);
        Intent link = lastStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.example.com/blog/interview-tips", link.getDataString());
    }

    @Test
    public void visibleVideosAreListedAndATapOpensTheVideo() throws Exception {
        Activity tips = openThrough("TipsActivity");
        RecyclerView list = tips.findViewById(R.id.tips_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());

        // Tapping position 1 checks that each row opens its own video, not the first one.
        tapRow(list, 1);
        Intent link = lastStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.youtube.com/watch?v=aaaaaaaaaa2", link.getDataString());
    }

    /** Waits for the failed-load toast; the loader shown by the screen is closed by then. */
    private static void assertLoadFailureShown() {
        // Waits for the NETWORK toast, then resets the recorded toasts so the next call must see a
        // new toast.
        waitFor(() -> toastIs(NETWORK));
        // The latest dialog is taken as the loader; if no dialog was ever shown, this line throws.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ShadowToast.reset();
    }

    @Test
    public void failedBlogAndVideoLoadsCloseTheLoaderAndSaySo() throws Exception {
        // Both routes fail before either screen opens, and the two screens are then checked in
        // turn.
        backend.Server.fail("GET /rest/v1/blogs");
        backend.Server.fail("GET /rest/v1/training_videos");
        openThrough("BlogsActivity");
        assertLoadFailureShown();
        openThrough("TipsActivity");
        assertLoadFailureShown();
        backend.Server.start(54321);
    }

    @Test
    public void storiesAndSuccessfulJobsLoadAfterATokenRefreshAndATapOpensTheStory() throws Exception {
        AppFeature features = openFeatures();
        Session session = new Session(context);
        String oldToken = session.getACCESS_TOKEN();
        backend.Server.expireTokens();
        // Tokens are expired on the server, and the stored token is kept with -60 as the third
        // argument, so the screen must refresh before it loads; assertNotEquals below checks that
        // the stored token changed.
        session.setACCESS_TOKEN(oldToken, session.getREFRESH_TOKEN(), -60);
        Intent intent = tapLink(features, "SuccessStoryActivity");
        Activity stories = launch(intent);

        RecyclerView storyList = stories.findViewById(R.id.recycler_view_success_story);
        RecyclerView jobList = stories.findViewById(R.id.recycler_view_new_job);
        waitFor(() -> storyList.getAdapter() != null && jobList.getAdapter() != null);
        assertNotEquals(oldToken, session.getACCESS_TOKEN());
        assertEquals(2, storyList.getAdapter().getItemCount());
        // Only a non-empty job list is required, since its size depends on the
        // successful_job_application data.
        assertTrue(jobList.getAdapter().getItemCount() > 0);

        tapRow(storyList, 0);
        assertTrue(next() instanceof SuccessStoryDetails);
    }

    @Test
    public void aFailedTokenRefreshOrNewJobsLoadClosesTheStoriesLoaderAndSaysSo() throws Exception {
        AppFeature features = openFeatures();
        Session session = new Session(context);
        // With 0 as the third argument and the token endpoint failing, the refresh itself fails;
        // the first half checks that this closes the loader.
        session.setACCESS_TOKEN(session.getACCESS_TOKEN(), session.getREFRESH_TOKEN(), 0);
        backend.Server.fail("POST /auth/v1/token");
        launch(tapLink(features, "SuccessStoryActivity"));
        assertLoadFailureShown();

        // The server is started again so the refresh succeeds and only the
        // successful_job_application call fails in the second half.
        backend.Server.start(54321);
        features = openFeatures();
        backend.Server.fail("GET /rest/v1/rpc/successful_job_application");
        launch(tapLink(features, "SuccessStoryActivity"));
        assertLoadFailureShown();
        backend.Server.start(54321);
    }
}
