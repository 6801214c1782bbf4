/*
 * STAND-IN for com.google.firebase.dynamiclinks.ShortDynamicLink (firebase-dynamic-links).
 * Why: made by the stand-in DynamicLink.Builder.buildShortDynamicLink (see DynamicLink.java).
 * Member the app calls: getShortLink().
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {
    Uri getShortLink();
}
