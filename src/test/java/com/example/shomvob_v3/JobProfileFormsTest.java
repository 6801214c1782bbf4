/*
 * Tests the two profile forms, JobApplyExtraInfo and JobFindInfoProfile, against the test backend.
 * Each form is launched with the user info from logIn. Its fields are set through bottom-sheet
 * chip groups, by choose or by direct clicks, and then Next is pressed. The test checks which
 * screen was started, the user_profile row the server now holds, the bytes of the uploaded profile
 * image, and the FirebaseMessaging topics. JobFindInfoProfile needs the public data cached in
 * Session first, which openPreferences arranges before launching it.
 */
package com.example.shomvob_v3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.android.material.chip.ChipGroup;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/** JobApplyExtraInfo and JobFindInfoProfile. */
public class JobProfileFormsTest extends BackendTest {

    /**
     * An account whose stored profile lacks the preferences the extra-info form asks for;
     * EMPTY_PROFILE_ID is its user_id in the user_profile rows.
     */
    private static final String EMPTY_PROFILE = "8801912345678";
    private static final String EMPTY_PROFILE_ID = "7f3c2a10-0000-4000-8000-000000000003";

    /**
     * Screens are started asynchronously after Next, so this polls with peek and then consumes one
     * intent; a second call with no new start keeps polling.
     */
    private static Intent nextIntent() {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Map<String, Object> profile(String userId) {
        // findFirst().get() throws NoSuchElementException when no row has the id, which fails the
        // test.
        return backend.Server.rows("user_profile").stream().filter(r -> userId.equals(r.get("user_id"))).findFirst().get();
    }

    /** Opens a field's sheet, checks the chip at index and presses done. */
    private static void choose(Activity form, int field, int group, int index) {
        form.findViewById(field).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((ChipGroup) sheet.findViewById(group)).getChildAt(index).performClick();
        // Chips are picked by child index, so the expected stored ids depend on the order of
        // options in each sheet.
        sheet.findViewById(R.id.done).performClick();
    }

    /** JobDescription's gate opens the form with the job and the CV rule; it waits for the stored answers. */
    private Activity openExtraInfo(new_user_info info, int jobId, boolean cvMandatory) throws Exception {
        info.setSelectedJobId(jobId);
        info.setIsFromApplyJob(1);
        Activity form = launch(new Intent(context, JobApplyExtraInfo.class)
                .putExtra("info", info).putExtra("is_cv_mandatory", cvMandatory));
        // The loader shown at launch is captured and awaited until closed, so the stored answers
        // are in the fields before the test touches them.
        Dialog loader = ShadowDialog.getLatestDialog();
        waitFor(() -> !loader.isShowing());
        return form;
    }

    private byte[] pickPhoto(Activity form) throws Exception {
        // Writes a 220 by 220 blue JPEG to the cache and keeps its exact bytes, so the uploaded
        // object can be compared byte for byte.
        File photo = new File(context.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap bitmap = Bitmap.createBitmap(220, 220, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLUE);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        byte[] bytes = Files.readAllBytes(photo.toPath());
        form.findViewById(R.id.add_image).performClick();
        // add_image starts a picker, and its result is fed back with the file's path as the data
        // Uri.
        Intent picker = shadowOf(form).getNextStartedActivity();
        // a plain path: ImageView.setImageURI of a file:// Uri needs java.io opened to Robolectric on this JVM
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse(photo.getPath())));
        return bytes;
    }

    @Test
    public void theMissingPreferencesAndPhotoAreSavedBeforeTheQuestions() throws Exception {
        Activity form = openExtraInfo(logIn(EMPTY_PROFILE), 1, false);
        form.findViewById(R.id.location).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((ChipGroup) sheet.findViewById(R.id.division_options)).getChildAt(0).performClick();
        ((ChipGroup) sheet.findViewById(R.id.area_options)).getChildAt(1).performClick();
        sheet.findViewById(R.id.done).performClick();
        // Division chip 0 with area chip 1 gives this combined label, area name first; they are
        // stored as division 1 and district 2 below.
        assertEquals("গাজীপুর, ঢাকা", ((TextView) form.findViewById(R.id.location_text)).getText().toString());
        choose(form, R.id.education, R.id.edu_qul_options, 0);
        choose(form, R.id.experience, R.id.work_exp_options, 0);
        choose(form, R.id.work_type, R.id.work_type_options, 0);
        byte[] photo = pickPhoto(form);

        // Next must save the missing preferences and the photo before moving on.
        form.findViewById(R.id.next).performClick();
        // job 1 has screening questions
        assertEquals(JobApply2.class.getName(), nextIntent().getComponent().getClassName());
        // Numbers come back from the server row as Long values and job types as a list, hence 1L
        // and a list of 1L; chip index 0 in each sheet became id 1.
        Map<String, Object> row = profile(EMPTY_PROFILE_ID);
        assertEquals(1L, row.get("division"));
        assertEquals(2L, row.get("district"));
        assertEquals(1L, row.get("education"));
        assertEquals(1L, row.get("work_experience"));
        assertEquals(Arrays.asList(1L), row.get("job_type_list"));
        // The upload can finish after the next screen starts, so the object is polled for before
        // its bytes are compared.
        waitFor(() -> backend.Server.storedObject("app-bucket", EMPTY_PROFILE_ID + "/profile/profile_image.jpg") != null);
        assertArrayEquals(photo, backend.Server.storedObject("app-bucket", EMPTY_PROFILE_ID + "/profile/profile_image.jpg"));
    }

    @Test
    public void aJobThatNeedsACvGoesToTheResumeScreenAfterTheForm() throws Exception {
        new_user_info info = logIn(PHONE);
        // The user is marked as already having a picture, yet picking a new one must still upload
        // and replace it.
        info.setProfile_pic("1");
        Activity form = openExtraInfo(info, 5, true);
        // the stored answers fill every field; the stored picture is replaced
        byte[] photo = pickPhoto(form);
        form.findViewById(R.id.next).performClick();
        Intent resume = nextIntent();
        assertEquals(resume.class.getName(), resume.getComponent().getClassName());
        // The resume screen learns through this boolean extra that it was reached from a job
        // application.
        assertTrue(resume.getBooleanExtra("is_from_job_apply", false));
        // Polls until the stored object equals the new bytes, since the old picture sits under the
        // same key until the upload lands.
        waitFor(() -> Arrays.equals(photo, backend.Server.storedObject("app-bucket", USER_ID + "/profile/profile_image.jpg")));
    }

    /** The form reads the names from the public data earlier screens left in the session. */
    private Activity openPreferences() throws Exception {
        new_user_info info = logIn(PHONE);
        // getPublicDatas answers asynchronously; the AtomicBoolean lets waitFor see when the
        // callback has put the data into Session. An error leaves it false, so the wait never
        // succeeds.
        AtomicBoolean cached = new AtomicBoolean();
        info.getPublicDatas(new new_user_info.VolleyRequestListenerPublicData() {
            public void onResponsePD(JSONObject publicData) {
                new Session(context).setPUBLIC_DATA(publicData);
                cached.set(true);
            }

            public void onError(VolleyError error) {
            }
        }, context, false);
        waitFor(cached::get);
        Activity form = launch(new Intent(context, JobFindInfoProfile.class).putExtra("info", info));
        // The location text has a comma only once both the division and area names are filled from
        // the stored profile.
        waitFor(() -> ((TextView) form.findViewById(R.id.location_text)).getText().toString().contains(","));
        return form;
    }

    @Test
    public void theStoredPreferencesAreSavedAndTheProfileOpens() throws Exception {
        Activity form = openPreferences();
        assertEquals("স্নাতক", ((TextView) form.findViewById(R.id.education_text)).getText().toString());
        assertEquals("ঢাকা বিশ্ববিদ্যালয়", ((TextView) form.findViewById(R.id.university_text)).getText().toString());
        // Experience chip index 3 is stored as work_experience 4, one more than the index, as with
        // index 0 becoming 1 in the extra-info form.
        choose(form, R.id.experience, R.id.work_exp_options, 3);
        form.findViewById(R.id.next).performClick();
        Intent profile = nextIntent();
        assertEquals(profile2.class.getName(), profile.getComponent().getClassName());
        Map<String, Object> row = profile(USER_ID);
        assertEquals(4L, row.get("work_experience"));
        assertEquals(1L, row.get("university_id"));
        // The stored job types 1 and 2 were not touched, so they are saved back unchanged.
        assertEquals(Arrays.asList(1L, 2L), row.get("job_type_list"));
    }

    @Test
    public void onlyTheJobTypesLastConfirmedGetTheirTopics() throws Exception {
        // Starts with the shift topic unsubscribed, so its absence at the end shows that this form
        // did not subscribe it.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("job_type_shift");
        Activity form = openPreferences();
        // the shift-based type is added, then taken out again before the form is saved
        choose(form, R.id.work_type, R.id.work_type_options, 2);
        choose(form, R.id.work_type, R.id.work_type_options, 2);
        form.findViewById(R.id.next).performClick();
        assertEquals(profile2.class.getName(), nextIntent().getComponent().getClassName());
        assertEquals(Arrays.asList(1L, 2L), profile(USER_ID).get("job_type_list"));
        // Only the types still selected when Next is pressed, here 1 and 2, end up with their
        // topics.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().containsAll(Arrays.asList("job_type_full_time", "job_type_part_time")));
        assertTrue(!FirebaseMessaging.getInstance().getSubscribedTopics().contains("job_type_shift"));
    }

    @Test
    public void aNewLocationCarriesItsNamesAndTopics() throws Exception {
        Activity form = openPreferences();
        form.findViewById(R.id.location).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((ChipGroup) sheet.findViewById(R.id.division_options)).getChildAt(1).performClick();
        ((ChipGroup) sheet.findViewById(R.id.area_options)).getChildAt(1).performClick();
        sheet.findViewById(R.id.done).performClick();
        form.findViewById(R.id.next).performClick();

        new_user_info info = nextIntent().getParcelableExtra("info");
        assertEquals("চট্টগ্রাম", info.getJob_find_div_txt());
        assertEquals("কক্সবাজার", info.getJob_find_area_txt());
        assertEquals(5L, profile(USER_ID).get("district"));
        // The new division and district each get their topic subscription.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().containsAll(Arrays.asList("division_chattogram", "district_coxsbazar")));
    }
}
