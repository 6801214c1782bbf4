package com.example.shomvob_v3;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The signed-in user's session kept in SharedPreferences. A logged-out user id is the text "null".
 * Token and public-data expiry are kept as epoch milliseconds in text form.
 */
public class Session {

    // Placeholders, not real credentials: the local server accepts any non-empty key, secret and token.
    private static final String API_KEY = "local-api-key";
    private static final String APP_SECRET = "local-app-secret";
    private static final String APP_SETTINGS_TOKEN = "Bearer local-app-settings-token";

    // public data is fetched again after one day
    private static final long PUBLIC_DATA_LIFETIME = 24L * 60 * 60 * 1000;

    private SharedPreferences prefs;

    public Session(Context context) {
        prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    /**
     * Stores what a sign-in leaves in new_user_info: user id, mobile, tokens and the endpoints.
     */
    public void saveSession(new_user_info info) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("USER_ID", info.getUser_id());
        editor.putString("MOBILE", info.getMobile());
        if (info.getServerEndPoint() != null && !info.getServerEndPoint().isEmpty())
            editor.putString("SERVER_ENDPOINT", info.getServerEndPoint());
        if (info.getPublicDataUrl() != null && !info.getPublicDataUrl().isEmpty())
            editor.putString("PUBLIC_DATA_URL", info.getPublicDataUrl());
        editor.apply();
        setACCESS_TOKEN(info.getAccess_token(), info.getRefreshToken(), info.getExpires_in());
    }

    /**
     * expires_in is in seconds from now, as the auth server sends it.
     */
    public void setACCESS_TOKEN(String access_token, String refresh_token, int expires_in) {
        prefs.edit()
                .putString("ACCESS_TOKEN", access_token)
                .putString("REFRESH_TOKEN", refresh_token)
                .putString("EXPAIR_TIME", Long.toString(getCurrentTime() + expires_in * 1000L))
                .apply();
    }

    public void setPUBLIC_DATA(JSONObject publicData) {
        prefs.edit()
                .putString("PUBLIC_DATA", publicData.toString())
                .putString("PUBLIC_DATA_EXPIRE", Long.toString(getCurrentTime() + PUBLIC_DATA_LIFETIME))
                .apply();
    }

    /**
     * The endpoints the app settings name, so requests made before sign-in find the server too.
     */
    public void setENDPOINTS(String serverEndPoint, String publicDataUrl) {
        prefs.edit()
                .putString("SERVER_ENDPOINT", serverEndPoint)
                .putString("PUBLIC_DATA_URL", publicDataUrl)
                .apply();
    }

    public void setCONTACT_INFO(String email, String phone, String page) {
        prefs.edit()
                .putString("CONTACT_EMAIL", email)
                .putString("CONTACT_PHONE", phone)
                .putString("CONTACT_PAGE", page)
                .apply();
    }

    public void removeSession() {
        prefs.edit().clear().apply();
    }

    public String getUSER_ID() {
        return prefs.getString("USER_ID", "null");
    }

    public String getMOBILE() {
        return prefs.getString("MOBILE", "");
    }

    public String getACCESS_TOKEN() {
        return prefs.getString("ACCESS_TOKEN", "");
    }

    public String getREFRESH_TOKEN() {
        return prefs.getString("REFRESH_TOKEN", "");
    }

    public String getExpairTime() {
        return prefs.getString("EXPAIR_TIME", "0");
    }

    public String getSERVER_ENDPOINT() {
        return prefs.getString("SERVER_ENDPOINT", BuildConfig.SERVER_URL + "rest/v1/");
    }

    public String getPUBLIC_DATA() {
        return prefs.getString("PUBLIC_DATA", "{}");
    }

    public String getPUBLIC_DATA_EXPIRE() {
        return prefs.getString("PUBLIC_DATA_EXPIRE", "0");
    }

    public String getPUBLIC_DATA_URL() {
        return prefs.getString("PUBLIC_DATA_URL", "");
    }

    public String getCONTACT_PHONE() {
        return prefs.getString("CONTACT_PHONE", "");
    }

    public String getCONTACT_PAGE() {
        return prefs.getString("CONTACT_PAGE", "");
    }

    public String getAPI_KEY() {
        return API_KEY;
    }

    public String getAPP_SECRET() {
        return APP_SECRET;
    }

    public String getAPP_SETTINGS_TOKEN() {
        return APP_SETTINGS_TOKEN;
    }

    private long getCurrentTime() {
        return Calendar.getInstance(TimeZone.getTimeZone("Asia/Dhaka")).getTimeInMillis();
    }
}
