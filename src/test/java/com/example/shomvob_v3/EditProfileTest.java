/*
 * Exercises EditProfile in three ways: opened from the old profile screen, opened for a job
 * application, and launched directly. Each test checks what Save writes to the user_profile table
 * and to storage, and which screen it starts next. Other tests cover refusal of an under-age birth
 * date, a failed PATCH, an expired token whose refresh also fails, and a CV upload. The helpers
 * wait until the selector fields show their labels before a test touches the form, because those
 * labels fill in only after the option lists arrive. One test times loadingDialog's self-closing
 * dialogs on the main looper.
 */
package com.example.shomvob_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.chip.ChipGroup;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

/** EditProfile. */
public class EditProfileTest extends BackendTest {

    /** As the old profile screen opens it (its Edit), once every selector shows its label. */
    private Activity openFromProfile(String phone, String name) throws Exception {
        // Edit is tapped only after the name is shown, so the tap comes after the load that the
        // name depends on.
        Activity old = launch(new Intent(context, profile.class).putExtra("info", logIn(phone)));
        waitFor(() -> text(old, R.id.name).equals(name));
        old.findViewById(R.id.edit).performClick();
        Activity edit = next();
        assertTrue(edit instanceof EditProfile);
        // The five selector fields fill in once their option lists arrive. Returning earlier would
        // let a test save or assert against blank choices.
        waitFor(() -> !text(edit, R.id.edu_qul).isEmpty() && !text(edit, R.id.job_division).isEmpty()
                && !text(edit, R.id.job_area).isEmpty() && !text(edit, R.id.work_exp).isEmpty()
                && !text(edit, R.id.work_type).isEmpty());
        return edit;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Map<String, Object> profileRow(String userId) {
        // findFirst().get() throws NoSuchElementException when the user has no profile row, so a
        // missing row fails the test instead of yielding null.
        return backend.Server.rows("user_profile").stream().filter(r -> userId.equals(r.get("user_id"))).findFirst().get();
    }

    @Test
    public void savingStoresTheProfileReplacesThePhotoAndGoesHome() throws Exception {
        Activity edit = openFromProfile(PHONE, "Rahim Uddin");
        // The institution label is not among the fields openFromProfile waits for, so it is
        // awaited here before the form is saved.
        waitFor(() -> text(edit, R.id.institution).equals("ঢাকা বিশ্ববিদ্যালয়"));
        ((TextView) edit.findViewById(R.id.name)).setText("Rahim Uddin Khan");

        // A real 220x220 JPEG is written so the photo upload can later be compared byte for byte
        // with what storage received.
        File photo = new File(context.getCacheDir(), "new_photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap bitmap = Bitmap.createBitmap(220, 220, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLUE);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        edit.findViewById(R.id.img_edit).performClick();
        // peek leaves the picker intent queued, and receiveResult answers it the way the gallery
        // would.
        Intent picker = shadowOf(edit).peekNextStartedActivityForResult().intent;
        // A plain path: ImageView.setImageURI of a file:// Uri needs java.io opened to Robolectric on this JVM.
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse(photo.getPath())));
        // Clearing the started activities drops the picker intent, so next() after Save sees the
        // screen that Save opened and not the picker.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        edit.findViewById(R.id.save).performClick();
        assertTrue(next() instanceof home);
        // The name is the only field that was changed. The birth date, which was never touched, is
        // written back in the year-month-day form the row already held.
        assertEquals("Rahim Uddin Khan", profileRow(USER_ID).get("full_name"));
        assertEquals("1995-05-15", profileRow(USER_ID).get("date_of_birth"));
        byte[] bytes = Files.readAllBytes(photo.toPath());
        // The upload can finish after home has started, so the stored object is polled until it
        // equals the file's bytes.
        waitFor(() -> Arrays.equals(bytes, backend.Server.storedObject("app-bucket", USER_ID + "/profile/profile_image.jpg")));
    }

    @Test
    public void aProfileWithNoNameOrGenderYetShowsEmptyFieldsNotNull() throws Exception {
        // This phone's seeded profile has no name or gender. Both screens must show empty strings
        // rather than the text of a null value.
        Activity old = launch(new Intent(context, profile.class).putExtra("info", logIn("8801912345678")));
        Dialog loader = ShadowDialog.getLatestDialog();
        waitFor(() -> !loader.isShowing());
        assertEquals("", text(old, R.id.name));
        old.findViewById(R.id.edit).performClick();
        Activity edit = next();
        assertEquals("", text(edit, R.id.name));
        assertEquals("", text(edit, R.id.gender));
    }

    @Test
    public void openedFromAnApplicationSavingGoesOnToJobApply1() throws Exception {
        // As job_description opens it for an application (with the profile home has loaded).
        new_user_info info = logIn(PHONE);
        // The setters rebuild the info object home would pass: selector ids, the photo and CV
        // flags, the chosen job id, and isFromApplyJob set to 1. The test expects that flag to
        // send Save on to JobApply1 instead of home.
        info.setName("Rahim Uddin");
        info.setGender("পুরুষ");
        info.setDate_of_birth("15/05/1995");
        info.setEdu_qul(3);
        info.setUniSelectedId(1);
        info.setJob_find_div(1);
        info.setJob_find_area(1);
        info.setWork_experience(3);
        info.setWorkTypeId(1);
        info.setProfile_pic("1");
        info.setCv("1");
        info.setSelectedJobId(2);
        info.setIsFromApplyJob(1);
        Activity edit = launch(new Intent(context, EditProfile.class).putExtra("info", info));
        // Save is tapped only once every selector that the application path fills has its label.
        waitFor(() -> text(edit, R.id.institution).equals("ঢাকা বিশ্ববিদ্যালয়") && !text(edit, R.id.job_area).isEmpty()
                && !text(edit, R.id.work_type).isEmpty() && !text(edit, R.id.work_exp).isEmpty() && !text(edit, R.id.job_division).isEmpty());
        edit.findViewById(R.id.save).performClick();
        assertTrue(next() instanceof JobApply1);
    }

    @Test
    public void aBirthDateUnderFifteenYearsIsRefused() throws Exception {
        Activity edit = openFromProfile(PHONE, "Rahim Uddin");
        // The date is set ten years back from the day the test runs, so it stays under fifteen on
        // any day.
        Calendar tenYearsAgo = Calendar.getInstance();
        tenYearsAgo.add(Calendar.YEAR, -10);
        ((TextView) edit.findViewById(R.id.dob)).setText(new SimpleDateFormat("dd/MM/yyyy").format(tenYearsAgo.getTime()));
        edit.findViewById(R.id.save).performClick();
        waitFor(() -> true);
        // The refusal shows in the note under the birth date and in the visible warning layout,
        // and no screen is started.
        assertEquals("*\u09a8\u09c2\u09a8\u09cd\u09af\u09a4\u09ae \u09ac\u09df\u09b8 \u09b9\u09df\u09a8\u09bf", text(edit, R.id.dob_note));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.warning_layout).getVisibility());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The stored birth date is unchanged, which shows that the refusal happened before any
        // request was sent.
        assertEquals("1995-05-15", profileRow(USER_ID).get("date_of_birth"));
    }

    @Test
    public void aFailedSaveClosesTheLoaderSaysSoAndKeepsTheStoredProfile() throws Exception {
        // The stored row is read before editing so its gender can be compared after the failed
        // save.
        Map<String, Object> stored = profileRow(USER_ID);
        Activity edit = openFromProfile(PHONE, (String) stored.get("full_name"));
        waitFor(() -> text(edit, R.id.institution).equals("ঢাকা বিশ্ববিদ্যালয়"));
        edit.findViewById(R.id.gender).performClick();
        // The gender sheet is the latest dialog. Its chips fill in asynchronously, so the test
        // waits for all three before tapping the second.
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        ChipGroup genders = sheet.findViewById(R.id.gender_options);
        waitFor(() -> genders.getChildCount() == 3);
        genders.getChildAt(1).performClick();
        // Cancelling the sheet still carries the tapped chip into the form's gender field.
        sheet.cancel();
        waitFor(() -> text(edit, R.id.gender).equals("মহিলা"));

        // With the PATCH failing, Save must close its loader, show the network toast, start no
        // screen and leave the stored gender as it was.
        backend.Server.fail("PATCH /rest/v1/user_profile");
        edit.findViewById(R.id.save).performClick();
        Dialog loader = ShadowDialog.getLatestDialog();
        waitFor(() -> toastIs(NETWORK));
        assertFalse(loader.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(stored.get("gender"), profileRow(USER_ID).get("gender"));

        // the token has run out and its refresh fails
        Session session = new Session(context);
        // Both tokens are kept but the third argument is set to 0, which makes the next save
        // refresh first. The refresh POST is then made to fail as well.
        session.setACCESS_TOKEN(session.getACCESS_TOKEN(), session.getREFRESH_TOKEN(), 0);
        backend.Server.fail("POST /auth/v1/token");
        // Resetting toasts stops the toast from the first failure from satisfying this wait.
        ShadowToast.reset();
        edit.findViewById(R.id.save).performClick();
        Dialog loader2 = ShadowDialog.getLatestDialog();
        waitFor(() -> toastIs(NETWORK));
        assertFalse(loader2.isShowing());
        // Restarting the server clears both injected failures for the tests that follow.
        backend.Server.start(54321);
    }

    @Test
    public void aSecondLoaderEndsTheFirstAndEachTimerClosesItsOwn() throws Exception {
        Activity edit = launch(new Intent(context, EditProfile.class).putExtra("info", logIn(PHONE)));
        // A loadingDialog is built directly on the activity. Each startLoadingDialog shows a new
        // dialog, and the three-second steps below time when each one closes.
        loadingDialog loader = new loadingDialog(edit);
        loader.startLoadingDialog();
        Dialog first = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        loader.startLoadingDialog();
        Dialog second = ShadowDialog.getLatestDialog();
        // Three seconds in, the second start has already closed the first dialog.
        assertFalse(first.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds after the second dialog opened it still shows, so a timer started for the
        // first dialog did not close it. Three seconds later its own timer has closed it.
        assertTrue(second.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(second.isShowing());
    }

    @Test
    public void theCvControlUploadsAPdfAndSetsTheCvFlag() throws Exception {
        // This id keys both the storage folder and the profile row of the user who logs in with
        // the phone used below.
        String fatema = "7f3c2a10-0000-4000-8000-000000000002";
        Activity edit = openFromProfile("8801812345678", "Fatema Akter");
        File pdf = new File(context.getCacheDir(), "cv_from_edit.pdf");
        // A minimal PDF body is enough, because only the stored bytes are compared with the
        // file's.
        Files.write(pdf.toPath(), "%PDF-1.4\n% edit cv\n%%EOF\n".getBytes(StandardCharsets.US_ASCII));
        edit.findViewById(R.id.cv2).performClick();
        Intent picker = shadowOf(edit).peekNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        byte[] bytes = Files.readAllBytes(pdf.toPath());
        waitFor(() -> Arrays.equals(bytes, backend.Server.storedObject("app-bucket", fatema + "/cv/cv.pdf")));
        // String.valueOf lets the CV flag match whether the row holds it as a number or as text.
        waitFor(() -> "1".equals(String.valueOf(profileRow(fatema).get("CV"))));
    }
}
