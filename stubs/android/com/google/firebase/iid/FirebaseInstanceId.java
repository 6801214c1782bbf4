/*
 * STAND-IN for com.google.firebase.iid.FirebaseInstanceId (firebase-iid).
 * Why: the real class needs a configured FirebaseApp and Google's instance-id server; here
 * getInstanceId() fails with MISSING_INSTANCEID_SERVICE (see BUILD-NOTES "Firebase and Facebook
 * here"). This stand-in makes one random registration token per process, keeps it, and returns it
 * in an already-complete Task (play-services-tasks' Tasks.forResult). It is not persisted: a new
 * process gets a new token, as after a real token refresh.
 * Members the app calls: getInstance(), getInstanceId() -> Task<InstanceIdResult>, getToken().
 */
package com.google.firebase.iid;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token;

    private FirebaseInstanceId() {
        SecureRandom random = new SecureRandom();
        token = randomText(random, 8) + ":" + randomText(random, 96);
    }

    private static String randomText(SecureRandom random, int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Base64.encodeToString(b, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String value = token;
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return value;
            }
        });
    }
}
