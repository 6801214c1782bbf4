/*
 * Drives the sign-up screens under Robolectric against the test backend and checks what each step
 * writes to its tables and storage. signUp walks from MainActivity through phone and OTP entry,
 * reading the code from the server's log, and returns the first sign-up step. open instead logs a
 * seeded account in and launches one step directly with its info extra. pick answers the file
 * picker a screen started, and choose ticks chips in the latest bottom sheet, so each must follow
 * the click that opens the picker or sheet. Failure tests inject errors into the server and start
 * it again at the end.
 */
package com.example.shomvob_v3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.chip.ChipGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** Basic info, job preferences and the CV at sign-up, and the referral record made at sign-up. */
public class SignUpStepsTest extends BackendTest {

    /** The seeded account whose profile has no name yet. */
    private static final String NEW_PHONE = "8801912345678";
    /**
     * Id of the account behind NEW_PHONE; profile(NEW_ID) reads that account's user_profile row,
     * and tests that open a step with the default phone check it.
     */
    private static final String NEW_ID = "7f3c2a10-0000-4000-8000-000000000003";

    /**
     * ImageView.setImageURI(file Uri) on SDK 35 needs ImageDecoder's nCreate(FileDescriptor, long, ...), which
     * Robolectric's legacy decoder shadow lacks (it reads the file as a stream here), and closing the descriptor
     * needs java.io opened to reflection (it is closed through FileInputStream here).
     */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class FileImageDecoder extends ShadowImageDecoder {
        /**
         * Routes the file-descriptor decoder to the stream decoder: wrapping fd in a
         * FileInputStream lets the shadow read the image bytes through a 16 * 1024 = 16384-byte
         * buffer.
         */
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) {
            return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[16 * 1024], src);
        }
    }

    @Implements(className = "libcore.io.IoBridge", isInAndroidSdk = false)
    public static class FileDescriptorClose {
        @Implementation
        protected static void closeAndSignalBlockedThreads(FileDescriptor fd) throws IOException {
            // Skips a null or already invalid descriptor, so closing the same fd a second time
            // does nothing instead of failing.
            if (fd != null && fd.valid()) {
                new FileInputStream(fd).close();
            }
        }
    }

    /** From MainActivity (opened by link, when given) through phone and OTP to the first sign-up step. */
    private Activity signUp(String phone, Uri link) throws Exception {
        // A non-null link becomes the ACTION_VIEW data of the launch intent, which is how the
        // referral test hands MainActivity its invite link; with null the intent carries no data.
        Activity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        // The click must not come before MainActivity has made get_started visible, so the
        // visibility is polled first.
        waitFor(() -> main.findViewById(R.id.get_started).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.get_started).performClick();
        Activity signUp = next();
        ((TextView) signUp.findViewById(R.id.phone)).setText(phone);
        signUp.findViewById(R.id.next).performClick();
        Activity otp = next();
        // The server's OTP log is keyed by the country-prefixed number: "01700000011" is looked up
        // as "8801700000011".
        String code = backend.Server.lastOtp("88" + phone);
        int[] boxes = {R.id.otp1, R.id.otp2, R.id.otp3, R.id.otp4};
        // Each of the four boxes takes one character, so the code must have at least four
        // characters or substring throws.
        for (int i = 0; i < 4; i++) {
            ((TextView) otp.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
        otp.findViewById(R.id.next).performClick();
        // Returns the screen the OTP step opens; for a new number the photo test expects
        // new_user_basic_info.
        return next();
    }

    private Map<String, Object> profile(String userId) {
        // Returns the first user_profile row whose user_id matches; get() throws when the backend
        // holds no such row, which fails the test.
        return backend.Server.rows("user_profile").stream().filter(r -> userId.equals(r.get("user_id"))).findFirst().get();
    }

    /** Hands a picked file back to the screen that opened the picker. */
    private void pick(Activity screen, File file) {
        // Takes the picker intent the screen started, so this must follow the click that opened
        // the picker; receiveResult then delivers RESULT_OK with the file's Uri as if the user had
        // chosen it.
        Intent picker = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private Activity open(Class<? extends Activity> screen) throws Exception {
        return open(screen, NEW_PHONE);
    }

    /**
     * Logs the phone in through the backend and passes the returned new_user_info as the "info"
     * extra of the launched step.
     */
    private Activity open(Class<? extends Activity> screen, String phone) throws Exception {
        new_user_info info = logIn(phone);
        return launch(new Intent(context, screen).putExtra("info", info));
    }

    /** Checks the chip with this text in the open sheet's group and saves the sheet. */
    private void choose(int group, String text) {
        // Works on the most recently shown dialog, so it must be called right after the click that
        // opened the sheet.
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        ChipGroup chips = sheet.findViewById(group);
        for (int i = 0; i < chips.getChildCount(); i++) {
            // Matches on exact chip text, so every chip with that label is clicked; a label that
            // isn't there clicks nothing and the sheet is still saved.
            if (((TextView) chips.getChildAt(i)).getText().toString().equals(text)) {
                chips.getChildAt(i).performClick();
            }
        }
        // The division sheet is left open without done, since the test then picks the district
        // from that same dialog through area_text2.
        if (group != R.id.division_options) {
            sheet.findViewById(R.id.done).performClick();
        }
    }

    @Test
    public void aReferralLinkRecordsTheReferrersLink() throws Exception {
        // Signs up a fresh number through an invite link whose invitedby parameter carries the
        // seeded user's id.
        signUp("01700000011", Uri.parse("https://app.jobportal.example/signup?invitedby=" + USER_ID));
        // After the OTP step the session holds the new account's id, which is how its referral row
        // is found.
        String newId = new Session(context).getUSER_ID();
        // The referral row may be written after the screen has changed, so the test polls for it
        // rather than reading at once.
        waitFor(() -> backend.Server.rows("signup_referral_data").stream().anyMatch(r -> newId.equals(r.get("signup_user_id"))));
        Map<String, Object> referral = backend.Server.rows("signup_referral_data").stream()
                .filter(r -> newId.equals(r.get("signup_user_id"))).findFirst().get();
        assertEquals(USER_ID, referral.get("referer_user_id"));
        assertEquals(1L, referral.get("refer_link_id"));
    }

    @Test
    @Config(shadows = {FileImageDecoder.class, FileDescriptorClose.class})
    public void basicInfoWithAPhotoIsSavedAndJobPreferencesOpen() throws Exception {
        // A null link launches MainActivity with no referral data.
        Activity basic = signUp("01700000012", null);
        assertTrue(basic instanceof new_user_basic_info);
        String newId = new Session(context).getUSER_ID();

        File jpeg = new File(context.getCacheDir(), "face.jpg");
        // Writes a real 8x8 JPEG so the picked file decodes through the shadows listed in @Config.
        javax.imageio.ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        basic.findViewById(R.id.add_image).performClick();
        pick(basic, jpeg);
        ((TextView) basic.findViewById(R.id.name)).setText("Karim Hasan");
        ((TextView) basic.findViewById(R.id.date_of_birth)).setText("05/03/1999");
        ((TextView) basic.findViewById(R.id.email)).setText("karim@example.com");
        basic.findViewById(R.id.gender_female).performClick();
        // Next triggers both the profile save and the photo upload; the upload is polled for
        // separately below.
        basic.findViewById(R.id.next).performClick();

        assertTrue(next() instanceof NewUserOthersInfo);
        Map<String, Object> row = profile(newId);
        assertEquals("Karim Hasan", row.get("full_name"));
        // Gender is stored as the chosen option's Bengali text rather than as a code.
        assertEquals("মহিলা", row.get("gender"));
        assertEquals("karim@example.com", row.get("email"));
        // The date typed day/month/year is stored in year-month-day order.
        assertEquals("1999-03-05", row.get("date_of_birth"));
        assertEquals(1L, row.get("profile_photo"));
        // The photo lands in storage under the user id's profile folder and may arrive after the
        // next screen opens, hence the wait before the bytes are compared.
        waitFor(() -> backend.Server.storedObject("app-bucket", newId + "/profile/profile_image.jpg") != null);
        assertArrayEquals(Files.readAllBytes(jpeg.toPath()), backend.Server.storedObject("app-bucket", newId + "/profile/profile_image.jpg"));
    }

    @Test
    public void basicInfoNamesWhatIsWrongAndStays() throws Exception {
        // Opens the step directly for the seeded account without a name, so the last check can
        // show that nothing was saved.
        Activity basic = open(new_user_basic_info.class);
        // Next with every field empty fills both the name note and the date note.
        basic.findViewById(R.id.next).performClick();
        assertEquals("*নামের ঘরটি পূরণ করুন", ((TextView) basic.findViewById(R.id.name_note)).getText().toString());
        assertEquals("*Date of Birth must not be empty.", ((TextView) basic.findViewById(R.id.dob_note)).getText().toString());

        ((TextView) basic.findViewById(R.id.name)).setText("Karim Hasan");
        ((TextView) basic.findViewById(R.id.date_of_birth)).setText("01/01/" + (java.time.Year.now().getValue() - 10));
        ((TextView) basic.findViewById(R.id.email)).setText("karim@");
        basic.findViewById(R.id.next).performClick();
        assertEquals("", ((TextView) basic.findViewById(R.id.name_note)).getText().toString());
        assertEquals("*নূন্যতম বয়স হয়নি", ((TextView) basic.findViewById(R.id.dob_note)).getText().toString());
        assertEquals("*সঠিক ই-মেইল টি লিখুন", ((TextView) basic.findViewById(R.id.email_note)).getText().toString());
        // No screen is started and full_name stays null: a failed check blocks both the save and
        // the move on.
        assertNull(shadowOf(basic).getNextStartedActivity());
        assertNull(profile(NEW_ID).get("full_name"));
    }

    @Test
    public void jobPreferencesWithAUniversityAreSavedOnceAndTheCvStepOpens() throws Exception {
        Activity prefs = open(NewUserOthersInfo.class);
        // Waits until the cached public data includes the university list, which the institution
        // sheet searches.
        waitFor(() -> new Session(context).getPUBLIC_DATA().contains("university_list"));

        prefs.findViewById(R.id.job_area).performClick();
        // Picks the division first; area_text2 then shows the district choices in that same
        // dialog.
        choose(R.id.division_options, "ঢাকা");
        ShadowDialog.getLatestDialog().findViewById(R.id.area_text2).performClick();
        choose(R.id.area_options, "গাজীপুর");
        prefs.findViewById(R.id.work_exp).performClick();
        choose(R.id.work_exp_options, "১-৩ বছর");
        prefs.findViewById(R.id.work_type).performClick();
        choose(R.id.work_type_options, "পার্ট টাইম");
        prefs.findViewById(R.id.edu_qul).performClick();
        choose(R.id.edu_qul_options, "স্নাতক");
        // Choosing this education level makes the institution field visible, which the university
        // step below needs.
        assertEquals(View.VISIBLE, prefs.findViewById(R.id.institution).getVisibility());

        prefs.findViewById(R.id.institution).performClick();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.search_uni)).setText("chittagong");
        RecyclerView universities = sheet.findViewById(R.id.university_recycler_view);
        // Typing in search_uni filters the list; the Latin search text matches an entry shown in
        // Bengali, and the wait covers both the narrowing to one entry and that entry being laid
        // out to click.
        waitFor(() -> universities.getAdapter().getItemCount() == 1 && universities.findViewHolderForAdapterPosition(0) != null);
        universities.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("চট্টগ্রাম বিশ্ববিদ্যালয়", ((TextView) prefs.findViewById(R.id.institution)).getText().toString());

        prefs.findViewById(R.id.next).performClick();
        assertTrue(next() instanceof upload_cv);
        Map<String, Object> row = profile(NEW_ID);
        // The profile stores ids, not the chip labels chosen above.
        assertEquals(1L, row.get("division"));
        assertEquals(2L, row.get("district"));
        assertEquals(3L, row.get("work_experience"));
        assertEquals(2L, row.get("job_type"));
        assertEquals(3L, row.get("education"));
        assertEquals(2L, row.get("university_id"));
        // Lets half a second pass and then checks that prefs has no further started screen, so a
        // second save or a second launch of the CV step would fail the test.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(prefs).getNextStartedActivity());
    }

    @Test
    public void jobPreferencesAskForWhatIsMissing() throws Exception {
        Activity prefs = open(NewUserOthersInfo.class);
        // Waits for division data before opening the area sheet.
        waitFor(() -> new Session(context).getPUBLIC_DATA().contains("division"));
        prefs.findViewById(R.id.job_area).performClick();
        // Asking for districts before any division is chosen gives a toast; the sheet is then
        // hidden so the next sheet opened is the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.area_text2).performClick();
        assertEquals("আগে একটি বিভাগ নির্বাচন করুন", ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().hide();

        prefs.findViewById(R.id.work_exp).performClick();
        // Only work experience is chosen, so Next answers with a toast instead of a new screen.
        choose(R.id.work_exp_options, "অভিজ্ঞতা নেই");
        prefs.findViewById(R.id.next).performClick();
        assertEquals("অনুগ্রহ করে সব ইনপুট দিন", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(prefs).getNextStartedActivity());
    }

    @Test
    public void jobPreferencesSayWhenTheirOptionsFailToLoad() throws Exception {
        // Makes the public-data request fail before the step opens, so its load on opening ends in
        // the network toast.
        backend.Server.fail("GET /api/v2/public_data");
        open(NewUserOthersInfo.class);
        waitFor(() -> toastIs(NETWORK));
        // Starts the server again, clearing the injected failure for later tests.
        backend.Server.start(54321);
    }

    @Test
    public void aPickedPdfIsStoredAndTheProfileMarkedBeforeHome() throws Exception {
        // The picked PDF holds only a few ASCII lines, enough for a byte-for-byte compare with
        // what storage keeps.
        Activity cv = open(upload_cv.class);
        File pdf = new File(context.getCacheDir(), "my-cv.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4\n% a small CV\n%%EOF\n".getBytes(StandardCharsets.US_ASCII));
        // cv2 opens the picker that pick then answers.
        cv.findViewById(R.id.cv2).performClick();
        pick(cv, pdf);
        cv.findViewById(R.id.next_btn).performClick();

        assertTrue(next() instanceof home);
        // The stored object must equal the picked file, under the user id's cv folder.
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), backend.Server.storedObject("app-bucket", NEW_ID + "/cv/cv.pdf"));
        Map<String, Object> row = profile(NEW_ID);
        // CV is a string flag: "1" after an upload, "0" for the account that skips below.
        assertEquals("1", row.get("CV"));
        List<?> cvData = (List<?>) row.get("cv_data");
        // The first cv_data entry holds a signed-object URL built from SERVER_URL, the bucket and
        // the same object path.
        assertEquals(BuildConfig.SERVER_URL + "storage/v1/object/sign/app-bucket/" + NEW_ID + "/cv/cv.pdf",
                ((Map<?, ?>) cvData.get(0)).get("url"));
    }

    @Test
    public void aFailedUploadOrProfileMarkSaysSoAndStays() throws Exception {
        // Starts the server afresh so this test begins from the seed.
        backend.Server.start(54321);
        Activity cv = open(upload_cv.class);
        File pdf = new File(context.getCacheDir(), "my-cv.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4\n% a small CV\n%%EOF\n".getBytes(StandardCharsets.US_ASCII));
        cv.findViewById(R.id.cv2).performClick();
        pick(cv, pdf);
        // Stopping the server after the pick makes the upload's first request fail.
        backend.Server.stop();
        cv.findViewById(R.id.next_btn).performClick();
        // Keeps the loader shown by Next so it can be checked closed after the failure.
        Dialog loader = ShadowDialog.getLatestDialog();
        waitFor(() -> toastIs(NETWORK));
        assertFalse(loader.isShowing());
        assertNull(shadowOf(cv).getNextStartedActivity());

        // the file is stored but the profile is not marked
        backend.Server.start(54321);
        // Opens a fresh CV step and picks again; the PATCH failure is injected only after the
        // pick, just before Next.
        Activity cv2 = open(upload_cv.class);
        cv2.findViewById(R.id.cv2).performClick();
        pick(cv2, pdf);
        backend.Server.fail("PATCH /rest/v1/user_profile");
        // Clears the earlier network toast so the next wait only passes on a new one.
        ShadowToast.reset();
        cv2.findViewById(R.id.next_btn).performClick();
        waitFor(() -> toastIs(NETWORK));
        assertNull(shadowOf(cv2).getNextStartedActivity());
        // Starting again clears the PATCH failure.
        backend.Server.start(54321);
    }

    @Test
    public void skipOrNextWithoutAFileGoesHome() throws Exception {
        // Uses a second seeded account, whose CV is checked to stay unset at the end.
        Activity cv = open(upload_cv.class, "8801812345678");
        cv.findViewById(R.id.skip_btn).performClick();
        assertTrue(next() instanceof home);
        // Relaunches the step with the same intent and extras to try Next with no file picked.
        Activity cv2 = launch(cv.getIntent());
        cv2.findViewById(R.id.next_btn).performClick();
        assertTrue(next() instanceof home);
        String fatema = "7f3c2a10-0000-4000-8000-000000000002";
        // Neither skip nor Next without a file uploads anything or changes the account's CV flag
        // from "0".
        assertNull(backend.Server.storedObject("app-bucket", fatema + "/cv/cv.pdf"));
        assertEquals("0", profile(fatema).get("CV"));
    }
}
