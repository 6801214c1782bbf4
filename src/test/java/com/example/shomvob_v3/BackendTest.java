package com.example.shomvob_v3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests that talk to the server replacement: each test class gets a fresh copy of its
 * seed on the port of BuildConfig.SERVER_URL.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
    /** The seeded user with a complete profile (see stubs/backend/java/backend/Server.java). */
    static final String PHONE = "8801712345678";
    static final String USER_ID = "7f3c2a10-0000-4000-8000-000000000001";

    /** The app's message for a failed load. */
    static final String NETWORK = "নেটওয়ার্কের সমস্যার কারনে ডাটা লোড হয়নি, আবার চেষ্টা করুন";

    final Context context = RuntimeEnvironment.getApplication();

    static {
        // Retrofit then answers on the main looper, as on a device, whichever test class uses it first.
        System.setProperty("java.vm.name", "Dalvik");
    }

    @BeforeClass
    public static void startServer() {
        backend.Server.start(54321);
    }

    @AfterClass
    public static void stopServer() {
        backend.Server.stop();
    }

    /** A device starts Picasso's provider with the app; Robolectric starts none by itself. */
    @Before
    public void startPicasso() {
        Robolectric.buildContentProvider(com.squareup.picasso.PicassoProvider.class).create();
    }

    /** Requests still open when a test ends are dropped, so that none answers into the next test. */
    @After
    public void dropOpenRequests() {
        MySingleton.getInstance(context).getRequestQueue().cancelAll(request -> true);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the latest toast reads text; the app's files write the Bengali letter ya with nukta both as one
     *  character and as two, which NFC makes one form. */
    static boolean toastIs(String text) {
        String toast = ShadowToast.getTextOfLatestToast();
        return toast != null && Normalizer.normalize(toast, Normalizer.Form.NFC).equals(Normalizer.normalize(text, Normalizer.Form.NFC));
    }

    /** Waits for the next screen the app starts and creates it as the system would. */
    static Activity next() throws Exception {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Creates the screen an Intent names with a copy of it made through a Parcel, as Android hands it on. */
    static Activity launch(Intent intent) throws Exception {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        copy.setExtrasClassLoader(BackendTest.class.getClassLoader());
        Class<? extends Activity> screen = Class.forName(copy.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, copy).setup().get();
    }

    /** Signs the user in on the server and stores the session the way sign_up_otp does. */
    new_user_info logIn(String phone) throws Exception {
        JSONObject tokens = new JSONObject(post("auth/v1/token?grant_type=password",
                new JSONObject().put("phone", phone).put("password", phone).toString()));
        new_user_info info = new new_user_info();
        info.setMobile(phone);
        info.setUser_id(tokens.getJSONObject("user").getString("id"));
        info.setAccess_token(tokens.getString("access_token"));
        info.setRefreshToken(tokens.getString("refresh_token"));
        info.setExpires_in(tokens.getInt("expires_in"));
        info.setServerEndPoint(BuildConfig.SERVER_URL + "rest/v1/");
        info.setPublicDataUrl(BuildConfig.SERVER_URL + "api/v2/public_data");
        new Session(context).saveSession(info);
        return info;
    }

    /** Deletes the rows a rest/v1 path names, e.g. "rest/v1/app_settings?type=eq.valid_app_versions". */
    static void delete(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(BuildConfig.SERVER_URL + path).openConnection();
        connection.setRequestMethod("DELETE");
        connection.setRequestProperty("apikey", "test");
        connection.getResponseCode();
    }

    static String post(String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(BuildConfig.SERVER_URL + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("apikey", "test");
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
    }
}
