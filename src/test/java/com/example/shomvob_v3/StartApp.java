package com.example.shomvob_v3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app under Robolectric against the server replacement and prints what each
 * screen shows. It opens MainActivity; given -Dphone=<number> it goes on through sign-up (phone,
 * then the OTP from the server's log) and follows the screens the app opens next.
 *   mvn -q test -Dtest=StartApp [-Dphone=01712345678]
 */
public class StartApp extends BackendTest {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> screen.findViewById(R.id.get_started).getVisibility() == View.VISIBLE
                || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        print(screen);
        String phone = System.getProperty("phone");
        if (phone == null || phone.isEmpty()) {
            return;
        }
        screen.findViewById(R.id.get_started).performClick();
        Activity signUp = next();
        print(signUp);
        ((TextView) signUp.findViewById(R.id.phone)).setText(phone);
        signUp.findViewById(R.id.next).performClick();
        Activity otp = next();
        String code = backend.Server.lastOtp(new_user_info.class.cast(otp.getIntent().getParcelableExtra("info")).getMobile());
        int[] boxes = {R.id.otp1, R.id.otp2, R.id.otp3, R.id.otp4};
        for (int i = 0; i < 4; i++) {
            ((TextView) otp.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
        print(otp);
        otp.findViewById(R.id.next).performClick();
        print(next());
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
