/*
 * Robolectric tests for the resume screen: an upload stores the PDF and sets the CV flag, a
 * download requests a signed address, and a CV-mandatory application continues from resume once a
 * CV is uploaded. The @Before hook restarts the backend, so each test starts from the seeded user
 * without a CV even if the other test uploaded one. Files are placed in the cache and returned
 * through receiveResult as the picker's choice; storage and rows are then checked directly on
 * backend.Server.
 */
package com.example.shomvob_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

/** The CV hub (resume): see, upload and download the CV. */
public class ResumeTest extends BackendTest {

    /**
     * User id of the user who logs in with 8801812345678; it keys the storage path and the
     * user_profile and user_job rows checked below.
     */
    private static final String FATEMA = "7f3c2a10-0000-4000-8000-000000000002";

    /** Both tests start from Fatema without a CV. */
    @Before
    public void freshSeed() {
        backend.Server.start(54321);
    }

    @Test
    public void anUploadedPdfIsStoredTheCvFlagSetAndItDownloads() throws Exception {
        // Resume is reached from the profile hub's resume item, as a user would reach it.
        Activity profile = launch(new Intent(context, profile2.class).putExtra("info", logIn("8801812345678")));
        profile.findViewById(R.id.resume).performClick();
        Activity resume = next();
        assertTrue(resume instanceof resume);
        TextView status = resume.findViewById(R.id.cv_status);
        waitFor(() -> status.getText().toString().equals("আপনার কোনো সিভি নেই"));
        // While no CV exists, the download button stays hidden.
        assertEquals(View.GONE, resume.findViewById(R.id.download_cv).getVisibility());

        File pdf = new File(context.getCacheDir(), "my_cv.pdf");
        // A few bytes with a PDF header and end marker are enough for the upload, which the test
        // checks byte for byte.
        Files.write(pdf.toPath(), "%PDF-1.4\n% my cv\n%%EOF\n".getBytes(StandardCharsets.US_ASCII));
        resume.findViewById(R.id.upload_cv).performClick();
        Intent picker = shadowOf(resume).peekNextStartedActivityForResult().intent;
        shadowOf(resume).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));

        waitFor(() -> status.getText().toString().equals("আপনার সিভি আপলোড করা আছে"));
        assertTrue(Arrays.equals(Files.readAllBytes(pdf.toPath()), backend.Server.storedObject("app-bucket", FATEMA + "/cv/cv.pdf")));
        Map<String, Object> row = backend.Server.rows("user_profile").stream()
                .filter(r -> FATEMA.equals(r.get("user_id"))).findFirst().get();
        // The CV column may not come back as a String, so String.valueOf makes the comparison with
        // "1" independent of its type.
        assertEquals("1", String.valueOf(row.get("CV")));

        resume.findViewById(R.id.download_cv).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        // The download request is made asynchronously, so the test waits for it.
        waitFor(() -> downloads.getRequestCount() == 1);
        assertTrue(shadowOf(downloads.getRequest(0)).getUri().toString()
                .startsWith(BuildConfig.SERVER_URL + "storage/v1/object/sign/app-bucket/" + FATEMA + "/cv/cv.pdf?token="));
    }

    @Test
    public void aCvMandatoryApplicationGoesOnFromResumeOnceACvIsUploaded() throws Exception {
        logIn("8801812345678");
        // Job 5 requires a CV, so Apply from a user without one opens resume instead of the
        // application steps.
        Activity job = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.jobsite.example/single_job_description?id=5"))
                .setClass(context, JobDescription.class));
        waitFor(() -> ((TextView) job.findViewById(R.id.job_title)).getText().length() > 0);
        job.findViewById(R.id.apply).performClick();
        Activity resume = next();
        assertTrue(resume instanceof resume);
        waitFor(() -> ((TextView) resume.findViewById(R.id.cv_status)).getText().toString().equals("আপনার কোনো সিভি নেই"));

        File pdf = new File(context.getCacheDir(), "cv_for_job.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.US_ASCII));
        resume.findViewById(R.id.upload_cv).performClick();
        // Here the picker intent is read from the application's started-activity queue rather than
        // the activity's for-result queue.
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(resume).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));

        // job 5 has no screening questions: the submit step follows
        Activity apply3 = next();
        // The submit step follows directly after the upload.
        assertTrue(apply3 instanceof JobApply3);
        apply3.findViewById(R.id.confirm_personal_info).performClick();
        // Confirming writes a user_job row linking this user to job 5.
        waitFor(() -> backend.Server.rows("user_job").stream()
                .anyMatch(r -> FATEMA.equals(r.get("user_id")) && Long.valueOf(5).equals(r.get("job_listing"))));
    }
}
