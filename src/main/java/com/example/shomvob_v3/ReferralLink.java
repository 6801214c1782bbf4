/*
 * Builds and stores a referral link in two asynchronous steps. createLink asks Firebase Dynamic
 * Links for a short link that wraps the sign-up URL with the user's id. Only when that succeeds
 * does saveLink post the short link and the user id to the server. A failure in either step is
 * dropped without telling the user. When the calling activity is profile2, a successful save makes
 * it read the link again.
 */
package com.example.shomvob_v3;

import android.app.Activity;
import android.net.Uri;

import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Makes the user's referral link: a short link to sign-up carrying "invitedby" with the user's
 * id (sign_up_otp reads it back), stored as the user's refer_links row.
 */
public class ReferralLink {
    private Activity activity;
    private String userId;
    private new_user_info newUserInfo;

    public ReferralLink(Activity activity, String userId, new_user_info newUserInfo) {
        this.activity = activity;
        this.userId = userId;
        this.newUserInfo = newUserInfo;
    }

    public void createLink() {
        // userId is appended without encoding, so it must already be URL-safe; for example, id 42
        // gives a link ending in invitedby=42.
        String link = "https://app.jobportal.example/signup?invitedby=" + userId;

        // The Android parameters name the package that should open the link, and the analytics
        // parameters tag clicks from it as the referral campaign.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(link))
                .setDomainUriPrefix("https://link.jobportal.example")
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.jobportal.app").build())
                .setGoogleAnalyticsParameters(new DynamicLink.GoogleAnalyticsParameters.Builder()
                        .setSource("app")
                        .setMedium("android_app")
                        .setCampaign("referral")
                        .build())
                .buildShortDynamicLink()
                .addOnSuccessListener(new OnSuccessListener<ShortDynamicLink>() {
                    @Override
                    public void onSuccess(ShortDynamicLink shortDynamicLink) {
                        saveLink(shortDynamicLink.getShortLink().toString());
                    }
                });
    }

    private void saveLink(String referLink) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("user_id", userId);
        data.put("refer_link", referLink);
        // Headers come from getTempHeaders and the URL from the endpoint saved in Session. Without
        // a saved endpoint, Session falls back to the build's server URL.
        new ApiCall(activity).postRequest(new ApiCall.PostListener() {
            @Override
            public void onResponse(JSONObject response) {
                // The profile screen reads the link again once it is stored.
                if (activity instanceof profile2) {
                    ((profile2) activity).getReferLink();
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        }, newUserInfo.getTempHeaders(activity), data, new Session(activity).getSERVER_ENDPOINT() + "refer_links");
    }
}
