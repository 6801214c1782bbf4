/*
 * STAND-IN for com.google.firebase.dynamiclinks.PendingDynamicLinkData (firebase-dynamic-links).
 * Why: made by the stand-in FirebaseDynamicLinks.getDynamicLink (see that file).
 * Members the app calls: getLink(), getUtmParameters() (never null; empty when there are none).
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;
import android.os.Bundle;

public class PendingDynamicLinkData {

    private final Uri link;
    private final Bundle utmParameters;

    PendingDynamicLinkData(Uri link, Bundle utmParameters) {
        this.link = link;
        this.utmParameters = utmParameters;
    }

    public Uri getLink() {
        return link;
    }

    public Bundle getUtmParameters() {
        return new Bundle(utmParameters);
    }
}
