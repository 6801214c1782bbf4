/*
 * Fires an ACTION_VIEW intent for the stored Uri from the stored activity, so the system picks the
 * handling app. A failure ends in a toast instead of a crash.
 */
package com.example.shomvob_v3;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a link outside the app, in the browser or whichever app handles it.
 */
public class VisitLink {
    private Context context;
    private Activity activity;
    private Uri uri;

    public VisitLink(Context context, Activity activity, Uri uri) {
        this.context = context;
        this.activity = activity;
        this.uri = uri;
    }

    public void showUrlData() {
        try {
            // ActivityNotFoundException means no app handles the Uri; NullPointerException covers
            // a null activity. Both are caught below.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException | NullPointerException e) {
            new new_user_info().toast(context, "Something went wrong. Please try again later.");
        }
    }
}
