/*
 * Tests home's jobs tab against the test backend. Each test logs in, builds home, taps the jobs
 * tab and reads rows from the applied and saved RecyclerViews. It then follows a row to
 * JobDescription2 or job_description. Two further tests cover unsave taps on two rows while a
 * PATCH answer is still pending, and a failing token refresh that must show the network toast and
 * close the loader. Tests that change server data or make it fail restart the server at the end.
 */
package com.example.shomvob_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The jobs tab lists the user's applied and saved jobs and opens their descriptions. */
public class JobsTabTest extends BackendTest {

    private Activity openJobsTab() throws Exception {
        logIn(PHONE);
        Activity home = Robolectric.buildActivity(home.class).setup().get();
        home.findViewById(R.id.nav_jobs).performClick();
        // Idling the main looper runs the work posted by the tab switch before the test looks the
        // lists up.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Scrolls the row into view and returns it. */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // The list only creates holders for laid-out positions, so the row is scrolled to and
        // polled for until it is bound; the helper never returns null.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static String text(RecyclerView.ViewHolder row, int id) {
        return ((TextView) row.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void appliedJobsShowTheirStatusAndOpenJobDescription2() throws Exception {
        Activity home = openJobsTab();
        RecyclerView applied = home.findViewById(R.id.recycler_view_appplyed_job);
        // Both the adapter and its count are awaited because the list is filled only after the
        // server answers; this user has two applied jobs.
        waitFor(() -> applied.getAdapter() != null && applied.getAdapter().getItemCount() == 2);
        assertEquals("নিরাপত্তা প্রহরী", text(row(applied, 0), R.id.job_tittle));
        assertEquals("আবেদন জমা হয়েছে", text(row(applied, 0), R.id.status));
        assertEquals("গুদাম সহকারী", text(row(applied, 1), R.id.job_tittle));
        assertEquals("নিয়োগ পেয়েছেন", text(row(applied, 1), R.id.status));

        // The second applied row is the hired one, so its description must show the same status
        // and the five status stages.
        row(applied, 1).itemView.performClick();
        Activity description = next();
        assertTrue(description instanceof JobDescription2);
        TextView title = description.findViewById(R.id.job_tittle);
        TextView status = description.findViewById(R.id.status);
        waitFor(() -> !title.getText().toString().isEmpty() && !status.getText().toString().isEmpty());
        assertEquals("গুদাম সহকারী", title.getText().toString());
        assertEquals("নিয়োগ পেয়েছেন", status.getText().toString());
        assertEquals(5, ((android.view.ViewGroup) description.findViewById(R.id.status_stages)).getChildCount());
    }

    @Test
    public void savedJobsOpenJobDescription() throws Exception {
        Activity home = openJobsTab();
        RecyclerView saved = home.findViewById(R.id.recycler_view_save_job);
        waitFor(() -> saved.getAdapter() != null && saved.getAdapter().getItemCount() == 2);
        assertEquals("সেলাই মেশিন অপারেটর", text(row(saved, 0), R.id.job_tittle));
        assertEquals("হিসাব সহকারী", text(row(saved, 1), R.id.job_tittle));

        row(saved, 1).itemView.performClick();
        Activity description = next();
        assertTrue(description instanceof job_description);
        TextView title = description.findViewById(R.id.job_tittle);
        waitFor(() -> title.getText().toString().equals("হিসাব সহকারী"));
    }

    @Test
    public void unsavingTheSecondRowBeforeTheFirstIsGoneRemovesBoth() throws Exception {
        Activity home = openJobsTab();
        RecyclerView saved = home.findViewById(R.id.recycler_view_save_job);
        waitFor(() -> saved.getAdapter() != null && saved.getAdapter().getItemCount() == 2);
        ImageView first = row(saved, 0).itemView.findViewById(R.id.save_post);
        ImageView second = row(saved, 1).itemView.findViewById(R.id.save_post);
        // Each bookmark icon is tagged "saved" once its state is known; both tags are awaited so
        // each click is an unsave.
        waitFor(() -> "saved".equals(first.getTag()) && "saved".equals(second.getTag()));

        // The second row is tapped while the first one's answer waits to be handled.
        CountDownLatch answered = new CountDownLatch(1);
        // Fires on the network thread when a PATCH has been dispatched and answered, before the
        // answer is delivered on the main thread.
        RequestQueue.RequestEventListener patchAnswered = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_FINISHED && request.getMethod() == Request.Method.PATCH) {
                answered.countDown();
            }
        };
        RequestQueue queue = MySingleton.getInstance(context).getRequestQueue();
        queue.addRequestEventListener(patchAnswered);
        first.performClick();
        // Blocking the test thread in await keeps the main looper from delivering the first
        // answer, so the second row is tapped while the first is still listed.
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        second.performClick();
        // Both rows must leave the list even though the second tap came before the first removal
        // was handled.
        waitFor(() -> saved.getAdapter().getItemCount() == 0);
        queue.removeRequestEventListener(patchAnswered);
        // Every saved_jobs row of this user must be marked removed, so both PATCHes reached the
        // server for the right rows.
        assertTrue(backend.Server.rows("saved_jobs").stream().filter(r -> USER_ID.equals(r.get("user_id")))
                .allMatch(r -> "removed_from_saved".equals(r.get("saved_job_status"))));
        backend.Server.start(54321); // the seed's saved jobs again, for the other tests
    }

    @Test
    public void aFailedTokenRefreshClosesTheLoaderAndSaysSo() throws Exception {
        logIn(PHONE);
        Activity home = Robolectric.buildActivity(home.class).setup().get();
        android.widget.ImageView photo = home.findViewById(R.id.profile_img);
        waitFor(() -> photo.getPaddingLeft() == 0); // the feed's own token checks are done
        Session session = new Session(home);
        // Keeps both tokens but passes 0 as the third value, so the jobs tab's load goes through a
        // token refresh that the failing token endpoint then rejects.
        session.setACCESS_TOKEN(session.getACCESS_TOKEN(), session.getREFRESH_TOKEN(), 0);
        backend.Server.fail("POST /auth/v1/token");
        try {
            home.findViewById(R.id.nav_jobs).performClick();
            // Passing needs both the network toast and a closed loader.
            waitFor(() -> toastIs(NETWORK) && !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            backend.Server.start(54321);
        }
    }
}
