/*
 * STAND-IN for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging).
 * Why: it shares its package with FirebaseMessaging, which cannot run here (see that file).
 * It is a plain android.app.Service. A push arrives the way FCM hands it to an app: a start
 * intent with the action "com.google.firebase.MESSAGING_EVENT" and the message as extras, which
 * becomes onMessageReceived(new RemoteMessage(extras)).
 * The subclass is declared in the manifest with an intent filter for MESSAGING_EVENT.
 * Members: onMessageReceived(RemoteMessage), which the app's service overrides.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            onMessageReceived(new RemoteMessage(extras == null ? new Bundle() : extras));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
