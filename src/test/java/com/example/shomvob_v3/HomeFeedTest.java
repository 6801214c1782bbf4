/*
 * Exercises the home screen end to end in Robolectric against backend.Server. openHome sets up
 * MainActivity, expects the next activity to be home and waits until the job feed has rows.
 * laidOut gives a list a tall layout so every row is bound, and titles and row read those rows by
 * their job_tittle text. savedStatus reads saved_jobs directly, so each save or unsave is checked
 * on the server as well as through the icon's tag. Tests that fail a route or change server data
 * call backend.Server.start(54321) afterwards, several inside finally, so later tests see the
 * seeded data again.
 */
package com.example.shomvob_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.shomvob_v3.Fragments.home_fragment_2;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The home feed (search, filter sheet, carousel), save/unsave in the feed and the saved list, and the token refresh. */
public class HomeFeedTest extends BackendTest {

    /** Opens the app the way a signed-in user does and waits for the feed. */
    private Activity openHome() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Activity home = next();
        // With a signed-in session MainActivity goes straight to home; later casts to home and
        // home_fragment_2 depend on this.
        assertTrue(home instanceof home);
        RecyclerView feed = home.findViewById(R.id.recycler_view_job_post);
        // Waiting for a non-zero count as well as an adapter means the feed has rows before any
        // test reads titles.
        waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0);
        return home;
    }

    private static RecyclerView laidOut(Activity home, int id) {
        RecyclerView list = home.findViewById(id);
        list.measure(0, 0);
        // The 20000-pixel height makes layout bind every feed row, because titles and row read
        // view holders by position and an unbound position gives null.
        list.layout(0, 0, 1000, 20000);
        return list;
    }

    /** The feed's rows in list order, by title. */
    private static List<String> titles(Activity home) {
        RecyclerView feed = laidOut(home, R.id.recycler_view_job_post);
        List<String> titles = new ArrayList<>();
        // Walks adapter positions in order, so the list reflects any search or filter applied to
        // the adapter.
        for (int i = 0; i < feed.getAdapter().getItemCount(); i++) {
            View row = feed.findViewHolderForAdapterPosition(i).itemView;
            titles.add(((TextView) row.findViewById(R.id.job_tittle)).getText().toString());
        }
        return titles;
    }

    private static View row(Activity home, String title) {
        RecyclerView feed = laidOut(home, R.id.recycler_view_job_post);
        for (int i = 0; i < feed.getAdapter().getItemCount(); i++) {
            View row = feed.findViewHolderForAdapterPosition(i).itemView;
            if (title.equals(((TextView) row.findViewById(R.id.job_tittle)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static Intent started() {
        // Blocks until some activity has been started, unlike a plain read, then
        // getNextStartedActivity removes that Intent and returns it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String savedStatus(long job) {
        // Joins every saved_jobs status for the test user and that job with commas, so a duplicate
        // shows as "saved,saved" and fails an equality check, and no row gives null.
        // Long.valueOf(job).equals matches only values stored as Long.
        return backend.Server.rows("saved_jobs").stream()
                .filter(r -> USER_ID.equals(r.get("user_id")) && Long.valueOf(job).equals(r.get("job_listing")))
                .map(r -> (String) r.get("saved_job_status")).reduce((a, b) -> a + "," + b).orElse(null);
    }

    private static final String SEWING = "সেলাই মেশিন অপারেটর", GUARD = "নিরাপত্তা প্রহরী", WAREHOUSE = "গুদাম সহকারী",
            ACCOUNTS = "হিসাব সহকারী", RIDER = "ডেলিভারি রাইডার", RECEPTION = "অভ্যর্থনাকারী";

    @Test
    public void theFeedShowsTheUsersJobsAndSearchNarrowsIt() throws Exception {
        logIn(PHONE);
        Activity home = openHome();
        assertEquals("Rahim Uddin", ((TextView) home.findViewById(R.id.user_name)).getText().toString());
        ImageView photo = home.findViewById(R.id.profile_img);
        waitFor(() -> photo.getPaddingLeft() == 0); // the photo's signed URL came back
        assertEquals(Arrays.asList(SEWING, GUARD, WAREHOUSE, ACCOUNTS, RIDER), titles(home));
        assertEquals("31/12/2099", ((TextView) row(home, SEWING).findViewById(R.id.apply_deadline)).getText().toString());

        TextView search = home.findViewById(R.id.search);
        // None of the titles contain this Latin term, yet two rows remain, so the search also
        // matches fields other than the title.
        search.setText("green");
        waitFor(() -> titles(home).size() == 2);
        assertEquals(Arrays.asList(SEWING, ACCOUNTS), titles(home));
        search.setText("প্রহরী");
        waitFor(() -> titles(home).size() == 1);
        assertEquals(GUARD, titles(home).get(0));
        // A lone space restores all five rows, so a blank query counts as no query.
        search.setText(" ");
        waitFor(() -> titles(home).size() == 5);
    }

    @Test
    public void theFeedShowsWhenTheSavedStatusesFailToLoad() throws Exception {
        // Only the saved-status fetch fails; the feed must still list all five jobs, and finally
        // restarts the server even when an assertion throws.
        backend.Server.fail("GET /rest/v1/saved_jobs");
        try {
            logIn(PHONE);
            Activity home = openHome();
            assertEquals(Arrays.asList(SEWING, GUARD, WAREHOUSE, ACCOUNTS, RIDER), titles(home));
        } finally {
            backend.Server.start(54321);
        }
    }

    @Test
    public void theFilterSheetNarrowsTheFeedByDivisionAndRemoveAllClearsIt() throws Exception {
        logIn(PHONE);
        Activity home = openHome();
        home.findViewById(R.id.filter_icon).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ChipGroup divisions = sheet.findViewById(R.id.division_options);
        ChipGroup areas = sheet.findViewById(R.id.area_options);
        assertEquals(4, divisions.getChildCount());

        // the area arrow with no division chosen asks for one and opens nothing
        sheet.findViewById(R.id.area_text2).performClick();
        assertEquals("আগে একটি বিভাগ নির্বাচন করুন", ShadowToast.getTextOfLatestToast());
        assertEquals(0, areas.getChildCount());

        ((Chip) divisions.getChildAt(0)).setChecked(true); // ঢাকা
        // Once a division is checked, the same arrow fills the area group with that division's
        // three areas.
        sheet.findViewById(R.id.area_text2).performClick();
        assertEquals(3, areas.getChildCount()); // ঢাকা, গাজীপুর, নারায়ণগঞ্জ
        ((Chip) areas.getChildAt(1)).setChecked(true); // গাজীপুর
        sheet.findViewById(R.id.done).performClick();
        // idle runs pending main-looper work so the feed is filtered again before titles are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(SEWING, ACCOUNTS), titles(home));

        home.findViewById(R.id.filter_icon).performClick();
        Dialog sheet2 = ShadowDialog.getLatestDialog();
        ChipGroup divisions2 = sheet2.findViewById(R.id.division_options);
        ((Chip) divisions2.getChildAt(1)).setChecked(true); // চট্টগ্রাম
        sheet2.findViewById(R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(GUARD), titles(home));

        home.findViewById(R.id.filter_icon).performClick();
        Dialog sheet3 = ShadowDialog.getLatestDialog();
        // remove_all followed by done must bring back all five rows.
        sheet3.findViewById(R.id.remove_all).performClick();
        sheet3.findViewById(R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, titles(home).size());
    }

    @Test
    public void saveThenUnsaveChangesTheRowInSavedJobs() throws Exception {
        logIn(PHONE);
        Activity home = openHome();
        ImageView save = row(home, GUARD).findViewById(R.id.save_post);
        // The tag tracks the state: save at first, saved after a save, r_save after an unsave;
        // each step is also checked in saved_jobs.
        assertEquals("save", save.getTag());
        save.performClick();
        waitFor(() -> "saved".equals(save.getTag()));
        assertEquals("saved", savedStatus(2));
        // getCreatedFromResId shows that the drawable changed to the saved icon, not just the tag.
        assertEquals(R.drawable.ic_saved_post, shadowOf(save.getDrawable()).getCreatedFromResId());

        // a rebound row shows the saved state, so the next tap unsaves
        TextView search = home.findViewById(R.id.search);
        search.setText("প্রহরী");
        waitFor(() -> titles(home).size() == 1);
        ImageView saveAgain = row(home, GUARD).findViewById(R.id.save_post);
        assertEquals("saved", saveAgain.getTag());
        saveAgain.performClick();
        waitFor(() -> "r_save".equals(saveAgain.getTag()));
        assertEquals("removed_from_saved", savedStatus(2));
        assertEquals(R.drawable.ic_unsave_post, shadowOf(saveAgain.getDrawable()).getCreatedFromResId());

        // After the third tap savedStatus must read exactly "saved", so re-saving updates the one
        // row; a second row would read "removed_from_saved,saved" or "saved,saved".
        saveAgain.performClick();
        waitFor(() -> "saved".equals(saveAgain.getTag()));
        assertEquals("saved", savedStatus(2));
    }

    @Test
    public void aSaveTheServerRefusesLeavesTheRowUnsaved() throws Exception {
        logIn(PHONE);
        Activity home = openHome();
        ImageView save = row(home, WAREHOUSE).findViewById(R.id.save_post);
        backend.Server.fail("POST /rest/v1/saved_jobs");
        save.performClick();
        // A refused save changes nothing that can be waited on, so the test lets 1.5 seconds of
        // wall time pass before checking that the tag is still save.
        long answered = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > answered);
        assertEquals("save", save.getTag());
        backend.Server.start(54321);
    }

    @Test
    public void aSaveTappedWhileTheTokenIsRefreshedSavesThatRowsJob() throws Exception {
        new_user_info info = logIn(PHONE);
        Activity home = openHome();
        ImageView save = row(home, WAREHOUSE).findViewById(R.id.save_post);
        // 0 as the third argument means the click's request must go through a token refresh first.
        new Session(context).setACCESS_TOKEN(info.getAccess_token(), info.getRefreshToken(), 0);
        save.performClick();
        // the first row is bound again (as a scroll does) before the new token comes back
        laidOut(home, R.id.recycler_view_job_post).getAdapter().notifyItemChanged(0);
        // Laying out again binds the changed row; the save must still land on job 4, the warehouse
        // row's job, and not on the job of row 0.
        laidOut(home, R.id.recycler_view_job_post);
        waitFor(() -> "saved".equals(save.getTag()));
        assertEquals("saved", savedStatus(4));
        backend.Server.start(54321); // the seed's saved jobs again, for the other tests
    }

    @Test
    public void unsavingInTheSavedListDropsTheRow() throws Exception {
        logIn(PHONE);
        Activity home = openHome();
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_jobs);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView saved = home.findViewById(R.id.recycler_view_save_job);
        waitFor(() -> saved.getAdapter() != null && saved.getAdapter().getItemCount() == 2);
        saved.scrollToPosition(0);
        saved.measure(0, 0);
        // After scrolling to the top, a 400-pixel layout is enough to bind the first saved row.
        saved.layout(0, 0, 1000, 400);
        ImageView save = saved.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.save_post);
        // The tag must read saved before the click, or the tap would act as a save instead of an
        // unsave.
        waitFor(() -> "saved".equals(save.getTag()));
        save.performClick();
        waitFor(() -> saved.getAdapter().getItemCount() == 1);
        // The list drops to one row, and job 1 is now marked removed_from_saved in saved_jobs.
        assertEquals("removed_from_saved", savedStatus(1));
    }

    @Test
    public void onlyVisibleAdBannersAreShownAndOpenTheirLinkOrScreen() throws Exception {
        // A hidden copy of the first banner, without its id, is added; the count of four below
        // shows that rows with is_visible2 false stay out of the carousel.
        Map<String, Object> hidden = new HashMap<>(backend.Server.rows("app_banner").get(0));
        hidden.remove("id");
        hidden.put("is_visible2", false);
        backend.Server.insert("app_banner", hidden);
        logIn(PHONE);
        Activity home = openHome();
        RecyclerView carousel = home.findViewById(R.id.recycler_view_ad_carousel);
        waitFor(() -> carousel.getAdapter() != null && carousel.getAdapter().getItemCount() > 0);
        // the four visible ad banners: AppFeature's cards and hidden banners are left out
        assertEquals(4, carousel.getAdapter().getItemCount());
        // home's first fragment is taken as home_fragment_2, and its adCarousels list gives each
        // position's redirect URL. The while loop finds the position for each link and would run
        // past the end if no banner had it.
        home_fragment_2 fragment = (home_fragment_2) ((home) home).getSupportFragmentManager().getFragments().get(0);
        for (String link : new String[]{"https://www.example.com/job-fair", "https://app.jobportal.example/single_job_description?id=1"}) {
            int pos = 0;
            while (!fragment.adCarousels.get(pos).getRedirectUrl().equals(link)) pos++;
            carousel.scrollToPosition(pos);
            carousel.measure(0, 0);
            carousel.layout(0, 0, 1000, 400);
            carousel.findViewHolderForAdapterPosition(pos).itemView.performClick();
            Intent intent = started();
            // A plain web link opens as ACTION_VIEW, while a single_job_description link opens
            // job_description with its id value, here 1, as the selected job.
            if (link.contains("job-fair")) {
                assertEquals(Intent.ACTION_VIEW, intent.getAction());
                assertEquals(link, intent.getDataString());
            } else {
                assertEquals(job_description.class.getName(), intent.getComponent().getClassName());
                assertEquals(1, ((new_user_info) intent.getParcelableExtra("info")).getSelectedJobId());
            }
        }
    }

    @Test
    public void aLaunchLinkWithFurtherParametersOpensItsJob() throws Exception {
        // no feed: its rows would set the selected job on the same info the started intent holds
        backend.Server.fail("POST /rest/v1/rpc/custom_job_listing");
        try {
            new_user_info info = logIn(PHONE);
            // The ref parameter after id=5 must not disturb parsing, so the selected job id must
            // still come out as 5.
            info.setDeepLink("https://app.jobportal.example/single_job_description?id=5&ref=share");
            launch(new Intent(context, home.class).putExtra("info", info));
            Intent job = started();
            assertEquals(job_description.class.getName(), job.getComponent().getClassName());
            assertEquals(5, ((new_user_info) job.getParcelableExtra("info")).getSelectedJobId());
        } finally {
            backend.Server.start(54321);
        }
    }

    @Test
    public void anExpiredTokenIsRefreshedBeforeTheFeedLoads() throws Exception {
        new_user_info info = logIn(PHONE);
        backend.Server.expireTokens();
        // With tokens expired on the server and 0 stored as the expiry argument, openHome must
        // refresh before the feed can load.
        new Session(context).setACCESS_TOKEN(info.getAccess_token(), info.getRefreshToken(), 0);
        openHome();
        assertNotEquals(info.getAccess_token(), new Session(context).getACCESS_TOKEN());
        assertTrue(new new_user_info().isTokenValid(context)); // the new expiry is stored
    }

    @Test
    public void aRefusedRefreshClearsTheSessionAndGoesToMainActivity() throws Exception {
        new_user_info info = logIn(PHONE);
        // A refresh token the server does not know gets the refresh refused. home opens first,
        // then starts MainActivity, and the stored user id becomes the string "null".
        new Session(context).setACCESS_TOKEN(info.getAccess_token(), "rt-unknown", 0);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(next() instanceof home);
        Intent intent = started();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("null", new Session(context).getUSER_ID());
    }
}
