/*
 * STAND-IN for com.facebook.appevents.AppEventsLogger (Facebook SDK, facebook-core).
 * Why: the real logger sends app events to Facebook's ad-attribution service and throws
 * FacebookSdkNotInitializedException unless the SDK is started with a Facebook app id, which
 * this build has not got. This stand-in lets the app's calls run and sends nothing.
 * Members: the ones the app calls (newLogger, logEvent(String, double, Bundle)).
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
    }
}
