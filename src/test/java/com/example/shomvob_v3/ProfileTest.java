/*
 * Robolectric tests for the profile hub profile2, the older profile screen and the referral flow,
 * run against BackendTest's backend. Screens are opened either straight from a logged-in parcel
 * through open, or via MainActivity and home through openFromHome, which waits for home's profile
 * load before choosing the profile item. Image checks use shows, which advances the paused clock
 * on every poll so that Picasso's batched results arrive within waitFor. Tests that make
 * app_settings fail or remove valid versions restart the backend with Server.start afterward.
 */
package com.example.shomvob_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

/** The profile hub (profile2). */
public class ProfileTest extends BackendTest {

    /** From a logged-in start: home, then its profile item, once home has loaded the profile. */
    private Activity openFromHome() throws Exception {
        // With a logged-in session, MainActivity forwards to home, which next() returns.
        Robolectric.buildActivity(MainActivity.class).setup();
        home home = (home) next();
        // Choosing the profile item before home has loaded the profile would pass profile2
        // incomplete info.
        waitFor(() -> home.getUserInfo().getProfile_pic().equals("1"));
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_profile);
        return next();
    }

    private Activity open(new_user_info info) throws Exception {
        return launch(new Intent(context, profile2.class).putExtra("info", info));
    }

    /** Whether the view shows a loaded photo (of that width, unless 0). Picasso hands its results over
     *  in batches after 200 ms of the (paused) clock. */
    private static boolean shows(ImageView view, int width) {
        // Each poll advances 50 ms, so after four polls the 200 ms batch delay has passed and
        // Picasso delivers the bitmap.
        ShadowSystemClock.advanceBy(Duration.ofMillis(50));
        // A width of 0 accepts any loaded bitmap; otherwise the bitmap must have exactly that
        // width.
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null
                && (width == 0 || ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == width);
    }

    @Test
    public void aNewPhotoReplacesTheStoredOneAndIsShown() throws Exception {
        logIn(PHONE);
        Activity profile = openFromHome();
        assertTrue(profile instanceof profile2);
        waitFor(() -> ((TextView) profile.findViewById(R.id.phone_no)).getText().toString().equals(PHONE));

        // Writes a 220 by 220 red JPEG to the cache, so the upload and the later display can both
        // be checked against it.
        File photo = new File(context.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap bitmap = Bitmap.createBitmap(220, 220, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        profile.findViewById(R.id.edit).performClick();
        // Edit starts a picker for a result; receiveResult returns the file path to the profile
        // screen as if the user had chosen it.
        Intent picker = shadowOf(profile).peekNextStartedActivityForResult().intent;
        // A plain path: ImageView.setImageURI of a file:// Uri needs java.io opened to Robolectric on this JVM.
        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse(photo.getPath())));
        byte[] bytes = Files.readAllBytes(photo.toPath());
        String path = USER_ID + "/profile/profile_image.jpg";
        // The upload must store exactly the file's bytes under USER_ID/profile/profile_image.jpg
        // in app-bucket.
        waitFor(() -> java.util.Arrays.equals(bytes, backend.Server.storedObject("app-bucket", path)));

        // A fresh profile2 with the same parcel must load the stored photo, 220 px wide like the
        // upload.
        Activity again = open(((profile2) profile).getIntent().getParcelableExtra("info"));
        ImageView image = again.findViewById(R.id.profile_img);
        waitFor(() -> shows(image, 220));
    }

    @Test
    public void aSignUpThroughTheMadeReferralLinkIsCounted() throws Exception {
        // Logs in the user whose id is checked in refer_links and signup_referral_data below.
        new_user_info fatema = logIn("8801812345678");
        Activity profile = open(fatema);
        TextView link = profile.findViewById(R.id.ref_link);
        TextView count = profile.findViewById(R.id.refer_count);
        waitFor(() -> link.getText().toString().startsWith("https://link.jobportal.example/"));
        waitFor(() -> count.getText().toString().equals("রেফারড সংখ্যা - 0"));
        // Exactly one refer_links row must pair this user with the shown link, so making the link
        // stores it once.
        assertEquals(1, backend.Server.rows("refer_links").stream().filter(r ->
                "7f3c2a10-0000-4000-8000-000000000002".equals(r.get("user_id")) && link.getText().toString().equals(r.get("refer_link"))).count());

        profile.findViewById(R.id.send_ref_code).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The share button sends the link itself as the chooser's text.
        assertEquals(link.getText().toString(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // A new user opens the shared link and signs up.
        new Session(context).removeSession();
        Activity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link.getText().toString()))).setup().get();
        waitFor(() -> main.findViewById(R.id.get_started).getVisibility() == android.view.View.VISIBLE);
        main.findViewById(R.id.get_started).performClick();
        Activity signUp = next();
        ((TextView) signUp.findViewById(R.id.phone)).setText("01700000011");
        signUp.findViewById(R.id.next).performClick();
        Activity otp = next();
        String code = backend.Server.lastOtp("8801700000011");
        // lastOtp returns the code the backend issued, and each of its four characters is typed
        // into its own box.
        int[] boxes = {R.id.otp1, R.id.otp2, R.id.otp3, R.id.otp4};
        for (int i = 0; i < 4; i++) {
            ((TextView) otp.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
        otp.findViewById(R.id.next).performClick();
        // After the OTP, a new user reaches new_user_basic_info, and a signup_referral_data row
        // names the referrer.
        assertTrue(next() instanceof new_user_basic_info);
        waitFor(() -> backend.Server.rows("signup_referral_data").stream().anyMatch(r ->
                "7f3c2a10-0000-4000-8000-000000000002".equals(r.get("referer_user_id"))));

        Activity later = open(logIn("8801812345678"));
        TextView laterCount = later.findViewById(R.id.refer_count);
        // Opening the referrer's profile again shows the count raised from 0 to 1.
        waitFor(() -> laterCount.getText().toString().equals("রেফারড সংখ্যা - 1"));
    }

    @Test
    public void theContactSheetDialsAndOpensThePage() throws Exception {
        Activity profile = open(logIn(PHONE));
        // profile2 loads the contact phone into the Session; the sheet reads it from there, so the
        // test waits before opening it.
        waitFor(() -> new Session(context).getCONTACT_PHONE().equals("+8809612345678"));
        profile.findViewById(R.id.create_cv_card).performClick();
        com.google.android.material.bottomsheet.BottomSheetDialog sheet =
                (com.google.android.material.bottomsheet.BottomSheetDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        TextView phone = sheet.findViewById(R.id.phone);
        assertEquals("+8809612345678", phone.getText().toString());
        phone.performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+8809612345678", dial.getData().toString());
        // The page item starts a VIEW intent for the page's web address.
        sheet.findViewById(R.id.fb_page).performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.facebook.com/jobportal.example", page.getData().toString());
    }

    @Test
    public void logoutClearsTheSessionAndGoesToMainActivity() throws Exception {
        Activity profile = open(logIn(PHONE));
        profile.findViewById(R.id.logout).performClick();
        // Logout leaves the session's user id as the string "null" and its access token empty.
        assertEquals("null", new Session(context).getUSER_ID());
        assertEquals("", new Session(context).getACCESS_TOKEN());
        assertTrue(next() instanceof MainActivity);
        assertTrue(profile.isFinishing());
    }

    /** The old profile screen, as a your_profile notification opens it. */
    @Test
    public void theOldProfileShowsTheProfileDownloadsTheCvAndOpensTheEditor() throws Exception {
        new_user_info info = logIn(PHONE);
        // Opens the older profile class with the logged-in parcel, as a notification would.
        Activity old = launch(new Intent(context, profile.class).putExtra("info", info));
        TextView cv = old.findViewById(R.id.cv_profile);
        // The CV name, education and experience fields fill asynchronously, so the test waits for
        // all three before checking the rest.
        waitFor(() -> cv.getText().toString().equals("cv.pdf")
                && text(old, R.id.edu_qul).equals("স্নাতক") && text(old, R.id.workexp).equals("১-৩ বছর"));
        assertEquals("Rahim Uddin", text(old, R.id.name));
        assertEquals("15/05/1995", text(old, R.id.date_of_birth));
        assertEquals("rahim@example.com", text(old, R.id.email));
        waitFor(() -> shows(old.findViewById(R.id.profile_img), 0));

        // Tapping the CV name enqueues one DownloadManager request for a signed storage address
        // that carries a token.
        cv.performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        assertTrue(shadowOf(downloads.getRequest(0)).getUri().toString()
                .startsWith(BuildConfig.SERVER_URL + "storage/v1/object/sign/app-bucket/" + USER_ID + "/cv/cv.pdf?token="));

        old.findViewById(R.id.edit).performClick();
        // The edit button on the older screen opens EditProfile.
        assertTrue(next() instanceof EditProfile);
    }

    @Test
    public void theYourProfileLinkGoesToTheStartSignedOutAndShowsTheProfileSignedIn() throws Exception {
        // setClass points the deep link straight at the profile class; signed out, it sends the
        // user to MainActivity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.jobportal.example/your_profile")).setClass(context, profile.class);
        launch(link);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        logIn(PHONE);
        // After logging in, the same link shows the profile in place.
        Activity old = launch(link);
        waitFor(() -> text(old, R.id.name).equals("Rahim Uddin"));
    }

    @Test
    public void theYourProfileLinkSaysSoWhenTheSettingsFailAndNeedsListedVersions() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.jobportal.example/your_profile")).setClass(context, profile.class);
        logIn(PHONE);
        backend.Server.fail("POST /api/v2/app_settings");
        launch(link);
        // The loader is captured right after launch, so the later check is made on the dialog this
        // launch opened.
        Dialog loader = ShadowDialog.getLatestDialog();
        waitFor(() -> toastIs(NETWORK));
        assertFalse(loader.isShowing());

        // the server's settings list no valid versions
        backend.Server.start(54321);
        logIn(PHONE);
        // With the valid_app_versions rows removed, the link routes to force_update instead of the
        // profile.
        delete("rest/v1/app_settings?type=eq.valid_app_versions");
        launch(link);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(force_update.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        backend.Server.start(54321);
    }

    private static String text(Activity activity, int id) {
        // Reads a TextView's text as a String, for short equality checks.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
