package com.example.shomvob_v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loggedOutUserIdIsTheTextNull() {
        Session session = new Session(context);
        assertEquals("null", session.getUSER_ID());

        new_user_info info = new new_user_info();
        info.setUser_id("u-1");
        info.setAccess_token("token");
        session.saveSession(info);
        assertEquals("u-1", new Session(context).getUSER_ID());

        session.removeSession();
        assertEquals("null", new Session(context).getUSER_ID());
    }

    @Test
    public void tokenExpiryIsEpochMillisAndIsTokenExpireTurnsFalseOnceItPasses() {
        Session session = new Session(context);
        long before = System.currentTimeMillis();
        session.setACCESS_TOKEN12("a", "r", 3600);
        long expiry = Long.parseLong(session.getExpairTime());
        assertTrue(expiry >= before + 3600_000L && expiry <= System.currentTimeMillis() + 3600_000L);
        assertEquals("a", session.getACCESS_TOKEN());
        assertEquals("r", session.getREFRESH_TOKEN());
        assertTrue(new new_user_info().isTokenExpire(context));

        session.setACCESS_TOKEN12("a", "r", 0);
        assertFalse(new new_user_info().isTokenExpire(context));
    }
}
