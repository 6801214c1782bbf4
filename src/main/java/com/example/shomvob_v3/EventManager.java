/*
 * Sends each named event with its Bundle to both the Facebook app events logger and Firebase
 * Analytics; both clients are built once, from the activity, in the constructor.
 */
package com.example.shomvob_v3;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

public class EventManager {

    private Activity activity;
    private AppEventsLogger logger;
    private FirebaseAnalytics mFirebaseAnalytics;

    public EventManager(Activity activity) {
        this.activity = activity;

        logger = AppEventsLogger.newLogger(activity);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    public void saveEvent(String eventName, Bundle value) {
        // The 1.0 is Facebook's value-to-sum, so each call adds one to the event's total.
        logger.logEvent(eventName, 1.0, value);

        mFirebaseAnalytics.logEvent(eventName, value);
    }

}
