/*
 * Checks the app's entry: MainActivity's version gate, the jump to home for a logged-in user, and
 * phone-and-OTP sign-up and sign-in against the test backend. openSignUp, enterPhone and enterOtp
 * chain in that order, each starting from the screen the previous one opened, and codes are read
 * from the server's OTP log. Failure tests inject a failing request, expect the generic error
 * toast with the loader closed and no screen started, then start the server again.
 */
package com.example.shomvob_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The start, and sign-up and sign-in by phone and OTP. */
public class StartTest extends BackendTest {

    private Activity openSignUp() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The click must not come before MainActivity has made get_started visible.
        waitFor(() -> main.findViewById(R.id.get_started).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.get_started).performClick();
        return next();
    }

    private Activity enterPhone(String phone) throws Exception {
        Activity signUp = openSignUp();
        // Fails early if get_started led anywhere other than the signUp screen.
        assertTrue(signUp instanceof signUp);
        ((TextView) signUp.findViewById(R.id.phone)).setText(phone);
        signUp.findViewById(R.id.next).performClick();
        return next();
    }

    private void enterOtp(Activity otp, String code) {
        int[] boxes = {R.id.otp1, R.id.otp2, R.id.otp3, R.id.otp4};
        // Fills the four boxes with one character each before Next; the code must have at least
        // four characters.
        for (int i = 0; i < 4; i++) {
            ((TextView) otp.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
        otp.findViewById(R.id.next).performClick();
    }

    @Test
    public void anUnlistedVersionOrNoListGoesToForceUpdate() throws Exception {
        // Reports version code 150 for the app's own package, a version the server's list does not
        // hold.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 150;
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(next() instanceof force_update);

        // the server's settings list no valid versions
        delete("rest/v1/app_settings?type=eq.valid_app_versions");
        // With the settings row deleted, the gate sends the user to force_update as well.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(next() instanceof force_update);
        // Starting the server again restores the deleted settings row for the other tests.
        backend.Server.start(54321);
    }

    @Test
    public void aLoggedInUserGoesHomeAndSeesTheFeed() throws Exception {
        // A logged-in session makes MainActivity go straight to home, skipping sign-up.
        logIn(PHONE);
        Robolectric.buildActivity(MainActivity.class).setup();
        Activity home = next();
        assertTrue(home instanceof home);
        RecyclerView feed = home.findViewById(R.id.recycler_view_job_post);
        waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0);
    }

    @Test
    public void aNewPhoneSignsUpWithTheCodeFromTheServerLog() throws Exception {
        Activity otp = enterPhone("01700000001");
        // The OTP screen shows the number with a + and the 88 prefix.
        assertEquals("+8801700000001", ((TextView) otp.findViewById(R.id.m_number)).getText().toString());
        enterOtp(otp, backend.Server.lastOtp("8801700000001"));
        assertTrue(next() instanceof new_user_basic_info);
        // The session holds the text "null" while no one is logged in, so any other value means an
        // id was stored.
        assertNotEquals("null", new Session(context).getUSER_ID());
        // Sign-up creates a user_profile row whose username is the prefixed number.
        assertTrue(backend.Server.rows("user_profile").stream().anyMatch(r -> "8801700000001".equals(r.get("username"))));
    }

    @Test
    public void aWrongCodeShowsTheWarningAndClearsTheBoxes() throws Exception {
        Activity otp = enterPhone("01700000002");
        String code = backend.Server.lastOtp("8801700000002");
        // Picks a four-digit code that always differs from the real one.
        enterOtp(otp, code.equals("1111") ? "2222" : "1111");
        waitFor(() -> otp.findViewById(R.id.warning_layout).getVisibility() == View.VISIBLE);
        assertEquals("", ((TextView) otp.findViewById(R.id.otp1)).getText().toString());
        // A wrong code leaves the session without a user id.
        assertEquals("null", new Session(context).getUSER_ID());
    }

    @Test
    public void aFailedSignInOrResendClosesTheLoaderAndSaysSo() throws Exception {
        Activity otp = enterPhone("01700000003");
        // Failing the token request makes sign-in fail even with the correct code.
        backend.Server.fail("POST /auth/v1/token");
        enterOtp(otp, backend.Server.lastOtp("8801700000003"));
        waitFor(() -> "Something went wrong. Please try again later.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ShadowToast.reset();
        backend.Server.fail("POST /api/v2/auth/otp/phone");
        // Lets 61 seconds pass on the main looper before the resend tap, so the tap comes after a
        // full minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        otp.findViewById(R.id.resend_otp_sign_up).performClick();
        waitFor(() -> "Something went wrong. Please try again later.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        backend.Server.start(54321);
    }

    @Test
    public void aFailedProfileCreationClosesTheLoaderAndSaysSo() throws Exception {
        Activity otp = enterPhone("01700000004");
        // The token request works, but the profile insert fails.
        backend.Server.fail("POST /rest/v1/user_profile");
        enterOtp(otp, backend.Server.lastOtp("8801700000004"));
        waitFor(() -> "Something went wrong. Please try again later.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        backend.Server.start(54321);
    }

    @Test
    public void aKnownPhoneWithACompleteProfileReachesHome() throws Exception {
        // PHONE is the seeded account with a complete profile, so sign-in skips the sign-up steps.
        Activity otp = enterPhone(PHONE);
        enterOtp(otp, backend.Server.lastOtp(PHONE));
        assertTrue(next() instanceof home);
    }
}
