/*
 * Drives the job application screens under Robolectric against the backend test server, checking
 * both the screens reached and the rows stored. Each test builds a new_user_info with the info
 * helper, launches a screen with it as the "info" extra, clicks through, and reads the server's
 * tables afterwards. Some tests make an endpoint fail with backend.Server.fail and then call
 * backend.Server.start(54321), which they do last or in a finally block. Rows are filtered by user
 * id, so the counts in a test concern that user only.
 */
package com.example.shomvob_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.example.shomvob_v3.adapter.QnaAdapter;
import com.example.shomvob_v3.model.JobApplyQNA;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

/** Applying from the job description through JobApply1, JobApply2 and JobApply3. */
public class ApplyTest extends BackendTest {

    /** The info the job description passes on: the signed-in user's profile and the chosen job. */
    private new_user_info info(String phone, String name, String gender, String cv, int jobId) throws Exception {
        // logIn comes from BackendTest; the profile values set on the returned info are what the
        // screens show and send.
        new_user_info info = logIn(phone);
        info.setName(name);
        info.setGender(gender);
        info.setCv(cv);
        info.setIsProfileCompleted(1);
        info.setSelectedJobId(jobId);
        return info;
    }

    /** Opens the job description and taps Apply once it is enabled. */
    private Activity applyFromDescription(new_user_info info) throws Exception {
        // The job description gets the same info object that the later screens receive from one
        // another.
        Activity description = launch(new Intent(context, job_description.class).putExtra("info", info));
        Button apply = description.findViewById(R.id.apply);
        // Apply is clicked only once the screen has enabled it.
        waitFor(apply::isEnabled);
        apply.performClick();
        return next();
    }

    /**
     * Unlike next(), the next screen is not launched; only its class name is returned.
     * getNextStartedActivity consumes the intent, so a later peek sees a newer one.
     */
    private static String nextScreen() {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    /** Scrolls the row into view and returns its view. */
    private static View row(RecyclerView list, int position) {
        // A RecyclerView only keeps holders for rows that are laid out, so
        // findViewHolderForAdapterPosition returns null until the row is scrolled in.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Ids in the server rows are Longs, so the question is boxed as Long; an Integer would never
     * be equal to them. The result is the "option" entry of the row's nested answer map, or null
     * if no row answers that question.
     */
    private static Object option(List<Map<String, Object>> answers, long question) {
        return answers.stream().filter(r -> Long.valueOf(question).equals(r.get("job_list_extra_ques_id")))
                .map(r -> ((Map<?, ?>) r.get("answer")).get("option")).findFirst().orElse(null);
    }

    private static List<Map<String, Object>> rows(String table, String userId) {
        // Only the given user's rows are kept, so rows left by other users do not change the
        // counts.
        return backend.Server.rows(table).stream().filter(r -> userId.equals(r.get("user_id"))).collect(Collectors.toList());
    }

    @Test
    public void appliesToAJobWithQuestions() throws Exception {
        Activity apply1 = applyFromDescription(info(PHONE, "Rahim Uddin", "পুরুষ", "1", 1));
        assertTrue(apply1 instanceof JobApply1);
        assertEquals("Rahim Uddin", ((EditText) apply1.findViewById(R.id.name)).getText().toString());
        // The mobile field shows the phone number with a leading "+".
        assertEquals("+" + PHONE, ((EditText) apply1.findViewById(R.id.mobile)).getText().toString());
        apply1.findViewById(R.id.confirm_personal_info).performClick();

        Activity apply2 = next();
        assertTrue(apply2 instanceof JobApply2);
        RecyclerView questions = apply2.findViewById(R.id.recycler_view_qna);
        // The adapter may still be unset when the screen opens, so the wait checks for it before
        // counting the two question rows.
        waitFor(() -> questions.getAdapter() != null && questions.getAdapter().getItemCount() == 2);
        RadioGroup options = row(questions, 0).findViewById(R.id.qu_options);
        assertEquals(3, options.getChildCount());
        // The second radio button is clicked; the answer row later stores that option's text.
        options.getChildAt(1).performClick();
        ((EditText) row(questions, 1).findViewById(R.id.short_ans)).setText("Two years in a sewing line");
        apply2.findViewById(R.id.confirm).performClick();

        Activity apply3 = next();
        assertTrue(apply3 instanceof JobApply3);
        apply3.findViewById(R.id.confirm_personal_info).performClick();
        // The test only checks that home is started; it is not launched.
        assertEquals(home.class.getName(), nextScreen());

        // Job 1 must now have a user_job row for this user with status 1.
        assertTrue(rows("user_job", USER_ID).stream().anyMatch(r -> Long.valueOf(1).equals(r.get("job_listing")) && Long.valueOf(1).equals(r.get("status"))));
        List<Map<String, Object>> answers = rows("job_list_extra_ques_ans", USER_ID);
        assertEquals(2, answers.size());
        // The choice question stores the chosen option text and the text question stores the typed
        // text, both under "option".
        assertEquals("বিকাল", option(answers, 1));
        assertEquals("Two years in a sewing line", option(answers, 2));
    }

    @Test
    public void aJobWithoutQuestionsGoesStraightToSubmitAndPostsNoAnswers() throws Exception {
        // home got back the info of an earlier application, answers included
        new_user_info info = info(PHONE, "Rahim Uddin", "পুরুষ", "1", 6);
        ArrayList<JobApplyQNA> earlier = new ArrayList<>();
        // Answers left from an earlier application still sit in the info when this job is applied
        // for.
        earlier.add(new JobApplyQNA(2, "earlier question", new JSONArray(), 2, "earlier answer"));
        info.setQuans(earlier);
        // Counted over all users, so any new answer row would show in the final check.
        int answersBefore = backend.Server.rows("job_list_extra_ques_ans").size();

        Activity apply1 = applyFromDescription(info);
        apply1.findViewById(R.id.confirm_personal_info).performClick();
        // Job 6 leads from JobApply1 straight to JobApply3, with no JobApply2 step.
        Activity apply3 = next();
        assertTrue(apply3 instanceof JobApply3);
        apply3.findViewById(R.id.confirm_personal_info).performClick();
        assertEquals(home.class.getName(), nextScreen());

        assertTrue(rows("user_job", USER_ID).stream().anyMatch(r -> Long.valueOf(6).equals(r.get("job_listing"))));
        // The earlier answers in the info were not posted again.
        assertEquals(answersBefore, backend.Server.rows("job_list_extra_ques_ans").size());
    }

    @Test
    public void aFailedSubmitClosesTheLoaderAndStoresNoApplication() throws Exception {
        // the answers are refused: the application is not sent either
        new_user_info info = info(PHONE, "Rahim Uddin", "পুরুষ", "1", 3);
        ArrayList<JobApplyQNA> answers = new ArrayList<>();
        answers.add(new JobApplyQNA(2, "How many years have you worked?", new JSONArray(), 2, "Two years"));
        info.setQuans(answers);
        // Only the answers endpoint is made to fail in this half.
        backend.Server.fail("POST /rest/v1/job_list_extra_ques_ans");
        Activity apply3 = launch(new Intent(context, JobApply3.class).putExtra("info", info));
        apply3.findViewById(R.id.confirm_personal_info).performClick();
        // The latest dialog is taken to be the loader opened by the click.
        Dialog loader = ShadowDialog.getLatestDialog();
        // The wait ends either when the loader closes or when a screen starts, so a wrong start
        // fails on the next assertion instead of timing out.
        waitFor(() -> !loader.isShowing() || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // The refused answers mean job 3 gets no user_job row for this user.
        assertTrue(rows("user_job", USER_ID).stream().noneMatch(r -> Long.valueOf(3).equals(r.get("job_listing"))));

        // the application itself is refused
        info.setQuans(new ArrayList<>());
        // With no answers left, this half makes the user_job post itself fail.
        backend.Server.fail("POST /rest/v1/user_job");
        Activity again = launch(new Intent(context, JobApply3.class).putExtra("info", info));
        again.findViewById(R.id.confirm_personal_info).performClick();
        Dialog loader2 = ShadowDialog.getLatestDialog();
        waitFor(() -> !loader2.isShowing() || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // Started again so the failures set here do not carry into later tests.
        backend.Server.start(54321);
    }

    @Test
    public void anUnansweredQuestionShowsTheWarning() throws Exception {
        new_user_info info = info(PHONE, "Rahim Uddin", "পুরুষ", "1", 1);
        Activity apply2 = launch(new Intent(context, JobApply2.class).putExtra("info", info));
        RecyclerView questions = apply2.findViewById(R.id.recycler_view_qna);
        waitFor(() -> questions.getAdapter() != null && questions.getAdapter().getItemCount() == 2);
        ((EditText) row(questions, 1).findViewById(R.id.short_ans)).setText("Some years");
        apply2.findViewById(R.id.confirm).performClick();
        // Idling the main looper runs the work the click posted before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, apply2.findViewById(R.id.warning_layout).getVisibility());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void reboundQuestionRowsShowTheirOwnOptionsAndAnswers() throws Exception {
        // A third, text question is added to job 1 before the screen loads its questions.
        Map<String, Object> third = new HashMap<>();
        third.put("job_listing_id", 1L);
        third.put("questions", "আপনি কবে থেকে কাজ শুরু করতে পারবেন?");
        third.put("type", "text");
        third.put("options", new ArrayList<>());
        long thirdId = (Long) backend.Server.insert("job_list_extra_ques", third).get("id");
        Activity apply2 = launch(new Intent(context, JobApply2.class).putExtra("info", info(PHONE, "Rahim Uddin", "পুরুষ", "1", 1)));
        RecyclerView questions = apply2.findViewById(R.id.recycler_view_qna);
        waitFor(() -> questions.getAdapter() != null && questions.getAdapter().getItemCount() == 3);
        QnaAdapter adapter = (QnaAdapter) questions.getAdapter();
        // Measuring and laying out with a tall size gives all three rows holders at once, so no
        // scrolling is needed.
        questions.measure(0, 0);
        questions.layout(0, 0, 1000, 4000);

        QnaAdapter.viewholder choice = (QnaAdapter.viewholder) questions.findViewHolderForAdapterPosition(0);
        choice.qu_options.getChildAt(1).performClick();
        adapter.onBindViewHolder(choice, 0); // bound again, as scrolling back does
        assertEquals(3, choice.qu_options.getChildCount());
        // This relies on each option button having its index as its id; the check fails if
        // rebinding cleared or duplicated the options.
        assertEquals(1, choice.qu_options.getCheckedRadioButtonId());

        QnaAdapter.viewholder text = (QnaAdapter.viewholder) questions.findViewHolderForAdapterPosition(1);
        text.shortAns.setText("Two years in a sewing line");
        // The row typed into for question 2 is rebound to question 3; its field must come back
        // empty, and question 2 keeps its answer.
        adapter.onBindViewHolder(text, 2); // the row is reused for the third question
        assertEquals("", text.shortAns.getText().toString());
        text.shortAns.setText("Next month");

        apply2.findViewById(R.id.confirm).performClick();
        next().findViewById(R.id.confirm_personal_info).performClick();
        assertEquals(home.class.getName(), nextScreen());
        List<Map<String, Object>> answers = rows("job_list_extra_ques_ans", USER_ID);
        assertEquals("বিকাল", option(answers, 1));
        assertEquals("Two years in a sewing line", option(answers, 2));
        assertEquals("Next month", option(answers, thirdId));
        // Started again so the question inserted above does not reach later tests.
        backend.Server.start(54321);
    }

    @Test
    public void theStoredCvIsDownloadedWithASignedUrl() throws Exception {
        new_user_info info = info(PHONE, "Rahim Uddin", "পুরুষ", "1", 5);
        Activity apply1 = launch(new Intent(context, JobApply1.class).putExtra("info", info));
        // cvDownloadUrl stays empty until the screen has a signed URL, so clicking earlier would
        // have nothing to download.
        waitFor(() -> !((JobApply1) apply1).cvDownloadUrl.isEmpty());
        apply1.findViewById(R.id.cv_file).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        // The request checked is the newest one queued with the download manager.
        String url = shadowOf(downloads.getRequest(downloads.getRequestCount() - 1)).getUri().toString();
        assertTrue(url.startsWith(BuildConfig.SERVER_URL + "storage/v1/object/sign/app-bucket/" + USER_ID + "/cv/cv.pdf?token="));
    }

    @Test
    public void aCvMandatoryJobNeedsACvWhichTheUserCanUploadAndDownload() throws Exception {
        // A second user, whose info says no CV ("0") and who applies for job 5, where the warning
        // shows that a CV is needed.
        String fatema = "7f3c2a10-0000-4000-8000-000000000002";
        new_user_info info = info("8801812345678", "Fatema Akter", "মহিলা", "0", 5);
        Activity apply1 = launch(new Intent(context, JobApply1.class).putExtra("info", info));
        TextView warning = apply1.findViewById(R.id.cv3);
        // The wait ends when cv1 becomes visible, after which the confirm click is checked.
        waitFor(() -> apply1.findViewById(R.id.cv1).getVisibility() == View.VISIBLE);
        apply1.findViewById(R.id.confirm_personal_info).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("*You need to upload CV.", warning.getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // pick a PDF and upload it
        File pdf = new File(context.getCacheDir(), "mine.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 my cv".getBytes());
        // cv2 opens a file picker; the test answers it with the cached PDF as if the user had
        // chosen it.
        apply1.findViewById(R.id.cv2).performClick();
        Intent picker = shadowOf(apply1).getNextStartedActivityForResult().intent;
        shadowOf(apply1).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        // Both the stored file and the profile's CV flag of "1" must be present before the file
        // content is compared.
        waitFor(() -> backend.Server.storedObject("app-bucket", fatema + "/cv/cv.pdf") != null
                && "1".equals(rows("user_profile", fatema).get(0).get("CV")));
        assertEquals("%PDF-1.4 my cv", new String(backend.Server.storedObject("app-bucket", fatema + "/cv/cv.pdf")));

        // download it with a signed URL
        waitFor(() -> !((JobApply1) apply1).cvDownloadUrl.isEmpty());
        apply1.findViewById(R.id.cv_file).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        String url = shadowOf(downloads.getRequest(downloads.getRequestCount() - 1)).getUri().toString();
        assertTrue(url.startsWith(BuildConfig.SERVER_URL + "storage/v1/object/sign/app-bucket/" + fatema + "/cv/cv.pdf?token="));

        // The picker intent is cleared first, so nextScreen sees only the screen started by
        // confirm.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        apply1.findViewById(R.id.confirm_personal_info).performClick();
        assertEquals(JobApply3.class.getName(), nextScreen());
    }

    /**
     * The message the failing upload and profile update tests expect as a toast.
     */
    private static final String FAILED = "Something went wrong. Please try again later.";

    @Test
    public void questionsThatFailToLoadAreToldAndConfirmWaits() throws Exception {
        backend.Server.fail("GET /rest/v1/job_list_extra_ques");
        try {
            Activity apply2 = launch(new Intent(context, JobApply2.class).putExtra("info", info(PHONE, "Rahim Uddin", "পুরুষ", "1", 1)));
            // NETWORK comes from BackendTest; the toast shows that the failed question fetch was
            // reported.
            waitFor(() -> toastIs(NETWORK));
            // With no questions loaded, confirm starts no screen.
            apply2.findViewById(R.id.confirm).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        } finally {
            backend.Server.start(54321);
        }
    }

    @Test
    public void aFailedTokenRefreshBeforeSubmittingIsTold() throws Exception {
        new_user_info info = info(PHONE, "Rahim Uddin", "পুরুষ", "1", 6);
        info.setQuans(new ArrayList<>());
        // The user's tokens are put into the session before the refresh endpoint fails; opening
        // JobApply3 alone, with no click, must lead to the network toast.
        new Session(context).setACCESS_TOKEN(info.getAccess_token(), info.getRefreshToken(), 0);
        backend.Server.fail("POST /auth/v1/token");
        try {
            launch(new Intent(context, JobApply3.class).putExtra("info", info));
            waitFor(() -> toastIs(NETWORK));
        } finally {
            backend.Server.start(54321);
        }
    }

    @Test
    public void aFailedCvUploadOrProfileUpdateIsToldAndTheCvIsStillNeeded() throws Exception {
        String fatema = "7f3c2a10-0000-4000-8000-000000000002";
        new_user_info info = info("8801812345678", "Fatema Akter", "মহিলা", "0", 5);
        // the screen first looks for a stored CV; that lookup is over before the upload stores one
        AtomicBoolean looked = new AtomicBoolean();
        // Sets the flag once a request to a signing URL finishes, which marks the end of the
        // lookup for a stored CV.
        RequestQueue.RequestEventListener lookup = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && request.getUrl().contains("/object/sign/")) looked.set(true);
        };
        RequestQueue queue = MySingleton.getInstance(context).getRequestQueue();
        queue.addRequestEventListener(lookup);
        Activity apply1 = launch(new Intent(context, JobApply1.class).putExtra("info", info));
        waitFor(looked::get);
        // Removed so the later upload requests do not reach this listener.
        queue.removeRequestEventListener(lookup);
        File pdf = new File(context.getCacheDir(), "mine.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 my cv".getBytes());
        try {
            // the file is stored but the profile update fails: the CV is still missing
            backend.Server.fail("PATCH /rest/v1/user_profile");
            apply1.findViewById(R.id.cv2).performClick();
            Intent picker = shadowOf(apply1).getNextStartedActivityForResult().intent;
            shadowOf(apply1).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
            // The wait needs both the toast and a closed dialog, so the checks run after the
            // upload flow has finished.
            waitFor(() -> toastIs(FAILED) && !ShadowDialog.getLatestDialog().isShowing());
            // String.valueOf compares the stored value as text, whatever type the row holds.
            assertEquals("0", String.valueOf(rows("user_profile", fatema).get(0).get("CV")));
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            apply1.findViewById(R.id.confirm_personal_info).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // Because the profile still says no CV, confirm shows the warning again.
            assertEquals("*You need to upload CV.", ((TextView) apply1.findViewById(R.id.cv3)).getText().toString());
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

            // the upload itself fails
            ShadowToast.reset();
            // This time the file upload itself is made to fail.
            backend.Server.fail("PUT /storage/v1/object/app-bucket");
            apply1.findViewById(R.id.cv2).performClick();
            picker = shadowOf(apply1).getNextStartedActivityForResult().intent;
            shadowOf(apply1).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
            waitFor(() -> toastIs(FAILED) && !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            backend.Server.start(54321);
        }
    }

    @Test
    public void aJobInfoThatFailsToLoadIsToldAndTheCvIsAskedFor() throws Exception {
        // Without the job info the screen cannot learn that no CV is needed, and a user without a
        // CV is stopped at confirm.
        backend.Server.fail("GET /rest/v1/job_listing");
        try {
            Activity apply1 = launch(new Intent(context, JobApply1.class).putExtra("info", info("8801812345678", "Fatema Akter", "মহিলা", "0", 1)));
            waitFor(() -> toastIs(NETWORK));
            apply1.findViewById(R.id.confirm_personal_info).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals("*You need to upload CV.", ((TextView) apply1.findViewById(R.id.cv3)).getText().toString());
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        } finally {
            backend.Server.start(54321);
        }
    }
}
