/*
 * Drives the job_description screen against the test backend through the BackendTest helpers. Each
 * test either launches the screen with a logged-in user's info that carries a selected job id, or
 * builds it from an ACTION_VIEW link. It then polls with waitFor until the asynchronous loads have
 * filled the views, and only then asserts. The tests cover the already-applied state, the gender
 * check on Apply, the share chooser, and the routing to EditProfile, MainActivity, JobApply1 or
 * force_update. They also cover the network toast. Tests that make the server fail or that delete
 * settings restart it in finally, so later tests see the server as Server.start sets it up.
 */
package com.example.shomvob_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** One job's details, its applied state and the gender gate of Apply. */
public class JobDescriptionTest extends BackendTest {

    /** The info home's feed hands over: the signed-in user's profile and the chosen job. */
    private Activity open(int jobId) throws Exception {
        // The profile is filled in (gender, CV flag, completed flag) so that the outcome of Apply
        // depends only on the chosen job; the job id travels inside the same info extra.
        new_user_info info = logIn(PHONE);
        info.setName("Rahim Uddin");
        info.setGender("পুরুষ");
        info.setCv("1");
        info.setIsProfileCompleted(1);
        info.setSelectedJobId(jobId);
        return launch(new Intent(context, job_description.class).putExtra("info", info));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void anAppliedJobShowsItsDetailsAndCannotBeAppliedAgain() throws Exception {
        Activity screen = open(2);
        Button apply = screen.findViewById(R.id.apply);
        // Waits until the label and both detail fields are filled, because the screen fills them
        // asynchronously; asserting right after launch could read empty text.
        waitFor(() -> apply.getText().toString().equals("আবেদন করা হয়েছে")
                && !text(screen, R.id.edu_qul).isEmpty() && !text(screen, R.id.experience).isEmpty());
        // Job 2 counts as already applied for this user, so the button must be disabled as well as
        // relabelled.
        assertFalse(apply.isEnabled());
        assertEquals("নিরাপত্তা প্রহরী", text(screen, R.id.job_tittle));
        assertEquals("31/12/2099", text(screen, R.id.apply_deadline));
        assertEquals("Nirapad Security Services", text(screen, R.id.company_name));
        assertEquals("এসএসসি", text(screen, R.id.edu_qul));
        assertEquals("অভিজ্ঞতা নেই", text(screen, R.id.experience));
    }

    @Test
    public void aFemaleOnlyJobRefusesTheMaleUser() throws Exception {
        Activity screen = open(3);
        Button apply = screen.findViewById(R.id.apply);
        // Waiting for the button to become enabled makes sure the click is handled after the job
        // has loaded.
        waitFor(apply::isEnabled);
        apply.performClick();
        // Job 3 accepts only female applicants, and open() set the male gender value, so the click
        // ends in this toast instead of a new screen.
        assertEquals("You can not apply this job. Its only for female", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOpensTheChooserWithTheShortLink() throws Exception {
        Activity screen = open(1);
        waitFor(() -> text(screen, R.id.job_tittle).equals("সেলাই মেশিন অপারেটর"));
        screen.findViewById(R.id.share).performClick();
        // The chooser is started asynchronously after the click, so peek polls the
        // started-activity queue without consuming it, and getNextStartedActivity then takes the
        // intent.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text is the EXTRA_TEXT of the intent wrapped in the chooser's EXTRA_INTENT;
        // only its prefix is asserted, and the message shows the full text on failure.
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.startsWith("https://link.jobportal.example/"));
    }

    @Test
    public void anIncompleteProfileGoesToEditProfile() throws Exception {
        // Unlike open(), no name, CV or completed flag is set, so the profile stays incomplete and
        // Apply routes to EditProfile.
        new_user_info info = logIn(PHONE);
        info.setGender("পুরুষ");
        info.setSelectedJobId(1);
        Activity screen = launch(new Intent(context, job_description.class).putExtra("info", info));
        Button apply = screen.findViewById(R.id.apply);
        waitFor(apply::isEnabled);
        apply.performClick();
        assertTrue(next() instanceof EditProfile);
    }

    @Test
    public void aLinkOpenedLoggedOutGoesToMainActivityKeepingTheLink() throws Exception {
        String link = "https://app.jobportal.example/single_job_description?id=1";
        // No user is logged in, so the screen hands off to MainActivity; the assertion checks that
        // the opened link survives as the deep link of the info extra.
        Robolectric.buildActivity(job_description.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(link, ((new_user_info) main.getParcelableExtra("info")).getDeepLink());
    }

    @Test
    public void aLinkOpenedLoggedInPassesTheVersionGateAndShowsTheJob() throws Exception {
        // The return value is unused: the login itself is what makes this the logged-in link path.
        logIn(PHONE);
        Activity screen = Robolectric.buildActivity(job_description.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://app.jobportal.example/single_job_description?id=1"))).setup().get();
        waitFor(() -> text(screen, R.id.job_tittle).equals("সেলাই মেশিন অপারেটর"));
        Button apply = screen.findViewById(R.id.apply);
        waitFor(apply::isEnabled);
        apply.performClick();
        // Reaching JobApply1 after Apply shows that the link path got past the version check and
        // loaded job 1.
        assertTrue(next() instanceof JobApply1);
    }

    @Test
    public void aLinkWithFurtherParametersShowsItsJob() throws Exception {
        logIn(PHONE);
        // The extra query parameter after the id must not change which job loads; the title of job
        // 1 is still expected.
        Activity screen = Robolectric.buildActivity(job_description.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://app.jobportal.example/single_job_description?id=1&ref=share"))).setup().get();
        waitFor(() -> text(screen, R.id.job_tittle).equals("সেলাই মেশিন অপারেটর"));
    }

    @Test
    public void aLinkWithoutValidVersionsInTheSettingsGoesToForceUpdate() throws Exception {
        logIn(PHONE);
        // Removing the valid_app_versions settings row makes the version check fail, so the link
        // path has to open force_update.
        delete("rest/v1/app_settings?type=eq.valid_app_versions");
        try {
            Robolectric.buildActivity(job_description.class, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://app.jobportal.example/single_job_description?id=1"))).setup();
            assertTrue(next() instanceof force_update);
        } finally {
            // Runs in finally so the deleted settings row does not leak into later tests even when
            // the assertion fails.
            backend.Server.start(54321);
        }
    }

    @Test
    public void failedSettingsOrJobLoadsCloseTheLoaderAndSaySo() throws Exception {
        // Two requests fail: the settings call breaks the link path below, and the job listing
        // call breaks the in-app path through open(2).
        backend.Server.fail("POST /api/v2/app_settings");
        backend.Server.fail("GET /rest/v1/job_listing");
        try {
            logIn(PHONE);
            Robolectric.buildActivity(job_description.class, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://app.jobportal.example/single_job_description?id=1"))).setup();
            // Passing needs both the network toast and a dismissed loader; a loader left showing
            // would still cover the screen.
            waitFor(() -> toastIs(NETWORK) && !ShadowDialog.getLatestDialog().isShowing());

            // Resetting the toast keeps the second wait from passing on the toast that the link
            // path already showed.
            ShadowToast.reset();
            open(2);
            waitFor(() -> toastIs(NETWORK) && !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            backend.Server.start(54321);
        }
    }
}
