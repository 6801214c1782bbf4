/*
 * Robolectric tests for the job detail, company, search, saved-jobs and confirmation screens, run
 * against the in-process backend that BackendTest provides. Each test logs in with logIn, then
 * opens a screen in one of two ways: with an Intent carrying the "info" parcel, or with a VIEW
 * deep link pointed at the activity class. It uses waitFor to let asynchronous loads settle, then
 * clicks views and checks the intents started next, toasts, dialogs or backend rows. Failure tests
 * register failing routes with backend.Server.fail and restart the server in a finally block, so
 * the failure does not reach later tests. nextIntent consumes the started-activity queue, so
 * successive calls return launches in the order they happened.
 */
package com.example.shomvob_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.slider.RangeSlider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** JobDescription, CompanyDescription, SearchActivity, SavedJobActivity, JobCOnfirmation. */
public class OtherJobScreensTest extends BackendTest {

    /**
     * Phone of the seeded user whose id appears in the saved_jobs check below; opening job 4 with
     * it reaches the deadline refusal rather than a gender refusal.
     */
    private static final String FEMALE = "8801812345678";
    /**
     * Phone of a user whose profile is incomplete, so Apply sends them to JobApplyExtraInfo
     * instead of the application steps.
     */
    private static final String EMPTY_PROFILE = "8801912345678";

    /** The job screen as a list opens it: "info" carries the signed-in user and the job id. */
    private Activity openJob(String phone, int jobId) throws Exception {
        // logIn returns the parcel the screens expect; the selected job id set on it decides which
        // job JobDescription loads.
        new_user_info info = logIn(phone);
        info.setSelectedJobId(jobId);
        Activity job = launch(new Intent(context, JobDescription.class).putExtra("info", info));
        // A non-empty title marks that the asynchronous job load has finished, so later clicks act
        // on a filled screen.
        waitFor(() -> ((TextView) job.findViewById(R.id.job_title)).getText().length() > 0);
        return job;
    }

    private static Intent nextIntent() {
        // peek polls without consuming, so waitFor can retry; getNext then removes the entry so
        // the following call sees the next launch.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void clickRow(RecyclerView list, int position) {
        showRows(list);
        // findViewHolderForAdapterPosition returns null for rows that were never laid out, which
        // is why showRows runs first.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static void showRows(RecyclerView list) {
        // Under Robolectric a RecyclerView has no real size, so an exact 1080 by 4000 measure and
        // layout makes it bind view holders; 4000 px tall leaves room for several rows at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    private static int selectedJob(Intent intent) {
        // Reads back the job id that the launching screen wrote into the forwarded parcel.
        return ((new_user_info) intent.getParcelableExtra("info")).getSelectedJobId();
    }

    @Test
    public void aJobShowsItsDetailsSavesSharesAppliesAndListsTheCompanysOtherJobs() throws Exception {
        Activity job = openJob(FEMALE, 1);
        assertEquals("সেলাই মেশিন অপারেটর", ((TextView) job.findViewById(R.id.job_title)).getText().toString());
        assertEquals("Green Textiles Ltd.", ((TextView) job.findViewById(R.id.company_name)).getText().toString());

        // The options button opens a bottom sheet, and getLatestDialog returns that sheet so its
        // save and share items can be tapped.
        job.findViewById(R.id.options).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.save).performClick();
        // Waits for a saved_jobs row for the FEMALE user's id and job 1 with status "saved";
        // Long.valueOf(1).equals only matches when the row holds the id as a Long.
        waitFor(() -> backend.Server.rows("saved_jobs").stream().anyMatch(r -> "7f3c2a10-0000-4000-8000-000000000002".equals(r.get("user_id"))
                && Long.valueOf(1).equals(r.get("job_listing")) && "saved".equals(r.get("saved_job_status"))));
        sheet.findViewById(R.id.share).performClick();
        // Share starts a chooser, and its wrapped EXTRA_INTENT carries the share text, which must
        // begin with the job share link.
        Intent chooser = nextIntent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).startsWith("https://link.jobsite.example"));

        // job 1 has screening questions
        job.findViewById(R.id.apply).performClick();
        // Because of those questions, the started intent targets JobApply2 and forwards job id 1.
        Intent apply = nextIntent();
        assertEquals(JobApply2.class.getName(), apply.getComponent().getClassName());
        assertEquals(1, selectedJob(apply));

        // switchButton reveals the company section; its list is filled asynchronously, so the test
        // waits for an adapter before counting.
        job.findViewById(R.id.switchButton).performClick();
        assertEquals(View.VISIBLE, job.findViewById(R.id.company_job_section).getVisibility());
        RecyclerView companyJobs = job.findViewById(R.id.company_jobs);
        waitFor(() -> companyJobs.getAdapter() != null);
        // The company has one other job, which the row click below shows to be job 5.
        assertEquals(1, companyJobs.getAdapter().getItemCount());
        // with the company's jobs shown, Apply still names the job on screen
        showRows(companyJobs);
        job.findViewById(R.id.apply).performClick();
        assertEquals(1, selectedJob(nextIntent()));
        // Tapping row 0 opens a new JobDescription for job 5 instead of changing the current
        // screen.
        clickRow(companyJobs, 0);
        Intent other = nextIntent();
        assertEquals(JobDescription.class.getName(), other.getComponent().getClassName());
        assertEquals(5, selectedJob(other));
        // Loading job 5 in a second screen must not change the job that the first screen's Apply
        // forwards, which the last check confirms.
        Activity second = launch(other);
        waitFor(() -> ((TextView) second.findViewById(R.id.job_title)).getText().toString().equals("হিসাব সহকারী"));
        // back on the first job, Apply still names it
        job.findViewById(R.id.apply).performClick();
        assertEquals(1, selectedJob(nextIntent()));
    }

    @Test
    public void aJobPastItsDeadlineOrForTheOtherGenderRefusesTheApplication() throws Exception {
        // Job 4 is past its deadline, so Apply shows a refusal toast instead of launching
        // anything.
        Activity pastDeadline = openJob(FEMALE, 4);
        pastDeadline.findViewById(R.id.apply).performClick();
        assertEquals("এই চাকরিটি আর আবেদন গ্রহন করছে না", ShadowToast.getTextOfLatestToast());

        // PHONE is the base test user; job 3 is limited to women, per the search test's list, so
        // Apply shows a different refusal toast.
        Activity femaleOnly = openJob(PHONE, 3);
        femaleOnly.findViewById(R.id.apply).performClick();
        assertEquals("আপনি এই চাকরির জন্য প্রযোজ্য নন", ShadowToast.getTextOfLatestToast());
        // Nothing was consumed from the queue in this test, so a null peek shows that neither tap
        // started an activity.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null);
    }

    @Test
    public void anIncompleteProfileIsSentToJobApplyExtraInfo() throws Exception {
        Activity job = openJob(EMPTY_PROFILE, 1);
        job.findViewById(R.id.apply).performClick();
        Intent extraInfo = nextIntent();
        assertEquals(JobApplyExtraInfo.class.getName(), extraInfo.getComponent().getClassName());
        new_user_info info = extraInfo.getParcelableExtra("info");
        // The extra-info screen receives the apply-flow flag set to 1 together with job 1, so it
        // knows which application it serves.
        assertEquals(1, info.getIsFromApplyJob());
        assertEquals(1, info.getSelectedJobId());
    }

    @Test
    public void failedLoadsOfTheJobScreenCloseTheLoaderAndSaySo() throws Exception {
        // Both the settings call and the single-job RPC fail: the first launch takes the deep-link
        // path with id 5, the second takes the parcel path with job 1.
        backend.Server.fail("POST /api/v2/app_settings");
        backend.Server.fail("POST /rest/v1/rpc/get_single_job_description");
        try {
            logIn(PHONE);
            launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.jobsite.example/single_job_description?id=5"))
                    .setClass(context, JobDescription.class));
            // Passing requires both the NETWORK toast and a hidden loader dialog, so a loader left
            // spinning after a failure fails the test.
            waitFor(() -> toastIs(NETWORK) && !ShadowDialog.getLatestDialog().isShowing());

            // Clears the first toast so the second waitFor cannot pass on a leftover message.
            ShadowToast.reset();
            new_user_info info = logIn(PHONE);
            info.setSelectedJobId(1);
            launch(new Intent(context, JobDescription.class).putExtra("info", info));
            waitFor(() -> toastIs(NETWORK) && !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            backend.Server.start(54321);
        }
    }

    @Test
    public void aFailedUserDataLoadForTheApplyClosesTheLoaderAndSaysSo() throws Exception {
        // Only the user-data RPC fails; the extra-info screen is opened as if it came from
        // applying to job 1.
        backend.Server.fail("POST /rest/v1/rpc/get_user_data_for_cv2");
        try {
            new_user_info info = logIn(EMPTY_PROFILE);
            info.setIsFromApplyJob(1);
            info.setSelectedJobId(1);
            launch(new Intent(context, JobApplyExtraInfo.class).putExtra("info", info));
            waitFor(() -> toastIs(NETWORK) && !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            backend.Server.start(54321);
        }
    }

    @Test
    public void theCompanyLinkOpensTheCompanyAndItsJobs() throws Exception {
        logIn(PHONE);
        // buildActivity with setup runs the full create-start-resume cycle on a deep link that
        // carries company id 1 in its query.
        Activity company = Robolectric.buildActivity(CompanyDescription.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://app.jobportal.example/single_company_description?id=1"))).setup().get();
        RecyclerView jobs = company.findViewById(R.id.active_jobs);
        waitFor(() -> jobs.getAdapter() != null);
        assertEquals("Green Textiles Ltd.", ((TextView) company.findViewById(R.id.company_name)).getText().toString());
        assertEquals("Board Bazar, Gazipur", ((TextView) company.findViewById(R.id.company_address)).getText().toString());
        // The company has two active jobs, and the row at position 1 is job 5.
        assertEquals(2, jobs.getAdapter().getItemCount());
        clickRow(jobs, 1);
        Intent job = nextIntent();
        assertEquals(JobDescription.class.getName(), job.getComponent().getClassName());
        assertEquals(5, selectedJob(job));
    }

    @Test
    public void linksWithFurtherParametersOpenTheirJobAndCompany() throws Exception {
        logIn(PHONE);
        // A query parameter after id must not stop the id from being read, for jobs and for
        // companies alike.
        Activity job = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.jobsite.example/single_job_description?id=5&ref=share"))
                .setClass(context, JobDescription.class));
        waitFor(() -> ((TextView) job.findViewById(R.id.job_title)).getText().toString().equals("হিসাব সহকারী"));
        Activity company = Robolectric.buildActivity(CompanyDescription.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://app.jobportal.example/single_company_description?id=1&ref=share"))).setup().get();
        waitFor(() -> ((TextView) company.findViewById(R.id.company_name)).getText().toString().equals("Green Textiles Ltd."));
    }

    @Test
    public void linksWithoutValidVersionsInTheSettingsGoToForceUpdate() throws Exception {
        logIn(PHONE);
        // Removing the valid_app_versions settings rows makes deep-link launches route to
        // force_update; next() yields the activity started next.
        delete("rest/v1/app_settings?type=eq.valid_app_versions");
        try {
            launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.jobsite.example/single_job_description?id=5"))
                    .setClass(context, JobDescription.class));
            assertTrue(next() instanceof force_update);
            Robolectric.buildActivity(CompanyDescription.class, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://app.jobportal.example/single_company_description?id=1"))).setup();
            assertTrue(next() instanceof force_update);
        } finally {
            backend.Server.start(54321);
        }
    }

    @Test
    public void failedCompanyLoadsCloseTheLoaderAndSaySo() throws Exception {
        try {
            logIn(PHONE);
            // The first case fails only the settings call; after a restart and a fresh login, the
            // second fails only company_data.
            backend.Server.fail("POST /api/v2/app_settings");
            Robolectric.buildActivity(CompanyDescription.class, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://app.jobportal.example/single_company_description?id=1"))).setup();
            waitFor(() -> toastIs(NETWORK) && !ShadowDialog.getLatestDialog().isShowing());

            backend.Server.start(54321);
            ShadowToast.reset();
            logIn(PHONE);
            backend.Server.fail("POST /rest/v1/rpc/company_data");
            Robolectric.buildActivity(CompanyDescription.class, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://app.jobportal.example/single_company_description?id=1"))).setup();
            waitFor(() -> toastIs(NETWORK) && !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            backend.Server.start(54321);
        }
    }

    @Test
    public void aFailedJobListingClosesTheLoaderAndSaysSo() throws Exception {
        // With the listing RPC failing, the company header still loads its name while the toast
        // appears; the search screen uses the same RPC and must close its loader too.
        backend.Server.fail("POST /rest/v1/rpc/custom_job_listing");
        try {
            logIn(PHONE);
            Activity company = Robolectric.buildActivity(CompanyDescription.class, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://app.jobportal.example/single_company_description?id=1"))).setup().get();
            waitFor(() -> toastIs(NETWORK) && ((TextView) company.findViewById(R.id.company_name)).getText().toString().equals("Green Textiles Ltd."));

            ShadowToast.reset();
            launch(new Intent(context, SearchActivity.class).putExtra("info", logIn(PHONE)));
            waitFor(() -> toastIs(NETWORK) && !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            backend.Server.start(54321);
        }
    }

    private Activity openSearch() throws Exception {
        new_user_info info = logIn(PHONE);
        // Gender is set to the value for men, so search filters out the women-only job; the
        // expected count below depends on it.
        info.setGender("পুরুষ");
        Activity search = launch(new Intent(context, SearchActivity.class).putExtra("info", info));
        RecyclerView list = search.findViewById(R.id.filter_jobs);
        // The search list gets its adapter only after the asynchronous load, so the caller can
        // count rows right away.
        waitFor(() -> list.getAdapter() != null);
        return search;
    }

    @Test
    public void searchListsTheUsersJobsAndFindsByText() throws Exception {
        Activity search = openSearch();
        RecyclerView list = search.findViewById(R.id.filter_jobs);
        // jobs for a man: 1, 2, 4, 5, 6 (3 is for women, 7 is closed)
        assertEquals(5, list.getAdapter().getItemCount());
        ((TextView) search.findViewById(R.id.search)).setText("নিরাপত্তা");
        // Typing in the search field filters asynchronously, so the test waits for the single
        // match, which the row click shows to be job 2.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, search.findViewById(R.id.filter_job_section).getVisibility());
        clickRow(list, 0);
        Intent job = nextIntent();
        assertEquals(JobDescription.class.getName(), job.getComponent().getClassName());
        assertEquals(2, selectedJob(job));
    }

    @Test
    public void theSalarySliderKeepsJobsWhoseSalaryMeetsTheRange() throws Exception {
        Activity search = openSearch();
        RecyclerView list = search.findViewById(R.id.filter_jobs);
        search.findViewById(R.id.filter).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((RangeSlider) sheet.findViewById(R.id.salary_range)).setValues(16000f, 100000f);
        assertEquals("16000", ((TextView) sheet.findViewById(R.id.start_salary)).getText().toString());
        // Done applies the range; a job stays when the top of its salary range reaches the lower
        // bound, per the comment below.
        sheet.findViewById(R.id.done).performClick();
        // salaries 18000-22000 (job 5) and 15000-20000 (job 6) reach 16000; the others end below it
        assertEquals(2, list.getAdapter().getItemCount());
        // The filtered-results section becomes visible once a filter is applied.
        assertEquals(View.VISIBLE, search.findViewById(R.id.filter_job_section).getVisibility());
    }

    @Test
    public void savedJobsAreListedUnsavedAndOpenTheJobTheRowShows() throws Exception {
        new_user_info info = logIn(PHONE);
        Activity saved = launch(new Intent(context, SavedJobActivity.class).putExtra("info", info));
        RecyclerView list = saved.findViewById(R.id.recycler_view_saved_jobs);
        waitFor(() -> list.getAdapter() != null);
        // The base user has two seeded saved jobs.
        assertEquals(2, list.getAdapter().getItemCount());
        // unsaving job 1 removes its row; a tap on the row left opens the job it shows
        showRows(list);
        View saveIcon = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.save_post);
        // The icon's tag becomes "saved" only after the row binds its saved state; waiting keeps
        // the click from landing before the row knows it is saved.
        waitFor(() -> "saved".equals(saveIcon.getTag()));
        saveIcon.performClick();
        // Unsaving removes the row, leaving job 5 at position 0.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        clickRow(list, 0);
        Intent job = nextIntent();
        assertEquals(JobDescription.class.getName(), job.getComponent().getClassName());
        assertEquals(5, selectedJob(job));
        // The back button finishes the screen instead of starting a new one.
        saved.findViewById(R.id.back).performClick();
        assertTrue(saved.isFinishing());
    }

    @Test
    public void savedJobsWithAFailedTokenRefreshCloseTheLoaderAndSaySo() throws Exception {
        new_user_info info = logIn(PHONE);
        // The session is stored again with 0 as its third value and the token endpoint is made to
        // fail, so the saved-jobs screen meets a failed token call.
        new Session(context).setACCESS_TOKEN(info.getAccess_token(), info.getRefreshToken(), 0);
        backend.Server.fail("POST /auth/v1/token");
        try {
            launch(new Intent(context, SavedJobActivity.class).putExtra("info", info));
            waitFor(() -> toastIs(NETWORK) && !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            backend.Server.start(54321);
        }
    }

    @Test
    public void theConfirmationGoesHomeAndShowsTheHelpLine() throws Exception {
        new_user_info info = logIn(PHONE);
        Activity done = launch(new Intent(context, JobCOnfirmation.class).putExtra("info", info));
        // profile2 has not been opened: the sheet loads the help line itself
        done.findViewById(R.id.help_line).performClick();
        // The help-line sheet appears only after its own asynchronous load, so the test waits for
        // it to show.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView phone = ShadowDialog.getLatestDialog().findViewById(R.id.phone);
        assertEquals("+8809612345678", phone.getText().toString());
        phone.performClick();
        // Tapping the number starts an intent whose data is a tel: Uri with that number.
        assertEquals("tel:+8809612345678", nextIntent().getData().toString());
        done.findViewById(R.id.apply).performClick();
        // Apply on the confirmation screen opens home and finishes the confirmation screen.
        assertEquals(home.class.getName(), nextIntent().getComponent().getClassName());
        assertTrue(done.isFinishing());
    }
}
