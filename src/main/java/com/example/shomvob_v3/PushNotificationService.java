/*
 * Stores each push notification in the local database as it arrives, so it can be listed and
 * counted later; messages with only a data payload are ignored.
 */
package com.example.shomvob_v3;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives push messages and keeps each one in the local notifications table, which
 * Notifications lists and the home bell counts.
 */
public class PushNotificationService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification == null) {
            return;
        }
        // FCM's send time is in epoch milliseconds; when it is missing, DBHelper's current time is
        // used. Either value is stored as text.
        long time = remoteMessage.getSentTime() > 0 ? remoteMessage.getSentTime() : new DBHelper(this).getCurrentTime();
        String image = notification.getImageUrl() == null ? "" : notification.getImageUrl().toString();
        // A "deeplink" entry in the data payload takes priority over the notification's own link;
        // when neither exists, an empty string is stored.
        String deeplink = remoteMessage.getData().get("deeplink");
        if (deeplink == null) {
            deeplink = notification.getLink() == null ? "" : notification.getLink().toString();
        }
        new DBHelper(this).insertData(notification.getTitle(), notification.getBody(), Long.toString(time), image, deeplink);
    }
}
