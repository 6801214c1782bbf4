/*
 * STAND-IN for com.google.firebase.dynamiclinks.FirebaseDynamicLinks (firebase-dynamic-links).
 * Why: the real class asks Google's link server (through Play services) to shorten and resolve
 * links; here both calls fail with ApiException 17 (see BUILD-NOTES "Firebase and Facebook here"),
 * and the service itself is shut down. This stand-in does the same jobs locally:
 * - getDynamicLink(intent): no data URI -> a null result. A data URI that is a short link made by
 *   DynamicLink.Builder.buildShortDynamicLink() in this process -> the link it was made from and
 *   its utm_source/utm_medium/utm_campaign. Any other data URI -> that URI as the link, with its
 *   utm_* query parameters as the utm Bundle (and taken out of the link).
 * - createDynamicLink() -> a DynamicLink.Builder (see DynamicLink.java).
 * The short-link map lives in memory only, so a short link from an earlier process is not
 * resolved: it comes back as the link itself.
 * Members the app calls: getInstance(), getDynamicLink(Intent), createDynamicLink().
 */
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDynamicLinks {

    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    /** Short link text -> what it resolves to; filled by DynamicLink.Builder. */
    private static final Map<String, PendingDynamicLinkData> SHORT_LINKS = new HashMap<>();

    private FirebaseDynamicLinks() {
    }

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null) {
            return Tasks.forResult(null);
        }
        PendingDynamicLinkData known;
        synchronized (SHORT_LINKS) {
            known = SHORT_LINKS.get(data.toString());
        }
        if (known != null) {
            return Tasks.forResult(known);
        }
        Bundle utm = new Bundle();
        Uri.Builder link = data.buildUpon().clearQuery();
        if (data.isHierarchical()) {
            for (String name : data.getQueryParameterNames()) {
                for (String value : data.getQueryParameters(name)) {
                    if (name.startsWith("utm_")) {
                        utm.putString(name, value);
                    } else {
                        link.appendQueryParameter(name, value);
                    }
                }
            }
        }
        return Tasks.forResult(new PendingDynamicLinkData(utm.isEmpty() ? data : link.build(), utm));
    }

    static void remember(Uri shortLink, PendingDynamicLinkData target) {
        synchronized (SHORT_LINKS) {
            SHORT_LINKS.put(shortLink.toString(), target);
        }
    }
}
