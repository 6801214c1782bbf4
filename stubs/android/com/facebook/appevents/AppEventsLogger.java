/*
 * STAND-IN for com.facebook.appevents.AppEventsLogger (Facebook SDK, facebook-core).
 * Why: the real logger sends app events to Facebook's ad-attribution service and throws
 * FacebookSdkNotInitializedException unless the SDK is started with a Facebook app id, which
 * this build has not got. This stand-in only records the events in memory and sends nothing.
 * Members: the ones the app calls (newLogger, logEvent(String, double, Bundle)), plus
 * getLoggedEvents(), which the real SDK does not have, so tests can see what was logged.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppEventsLogger {

    /** One logged event: its name, the value to sum and a copy of its parameters. */
    public static final class LoggedEvent {
        public final String name;
        public final double valueToSum;
        public final Bundle parameters;

        LoggedEvent(String name, double valueToSum, Bundle parameters) {
            this.name = name;
            this.valueToSum = valueToSum;
            this.parameters = parameters == null ? null : new Bundle(parameters);
        }
    }

    private static final List<LoggedEvent> EVENTS = Collections.synchronizedList(new ArrayList<>());

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        EVENTS.add(new LoggedEvent(eventName, valueToSum, parameters));
    }

    /** Stand-in only: a copy of every event logged in this process, oldest first. */
    public static List<LoggedEvent> getLoggedEvents() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }
}
