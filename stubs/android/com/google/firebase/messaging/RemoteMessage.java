/*
 * STAND-IN for com.google.firebase.messaging.RemoteMessage (firebase-messaging).
 * Why: it shares its package with FirebaseMessaging, which cannot run here (see that file), so the
 * package is replaced as a whole. A message is read from the Bundle that FCM delivers: the
 * notification fields under "gcm.n." (or the older "gcm.notification.") keys, the sent time under
 * "google.sent_time", and every other key that is not an FCM key as the data map.
 * Members: a push receiver stores title, body, time, image and deep link, so: RemoteMessage(Bundle),
 * getData(), getSentTime(), getNotification() and Notification.getTitle/getBody/getImageUrl/getLink.
 */
package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Bundle bundle;
    private Map<String, String> data;
    private Notification notification;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : new Bundle(bundle);
    }

    /** The data payload: every key except FCM's own ("google.*", "gcm.*", "from", ...). */
    public Map<String, String> getData() {
        if (data == null) {
            Map<String, String> map = new HashMap<>();
            for (String key : bundle.keySet()) {
                if (key.startsWith("google.") || key.startsWith("gcm.") || key.equals("from")
                        || key.equals("message_type") || key.equals("collapse_key")) {
                    continue;
                }
                Object value = bundle.get(key);
                if (value instanceof String) {
                    map.put(key, (String) value);
                }
            }
            data = Collections.unmodifiableMap(map);
        }
        return data;
    }

    /** When the message was sent, in epoch milliseconds; 0 when the bundle does not say. */
    public long getSentTime() {
        Object value = bundle.get("google.sent_time");
        if (value instanceof Long) {
            return (Long) value;
        }
        if (value instanceof String) {
            try {
                return Long.parseLong((String) value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /** The notification payload, or null when the message carries only data. */
    public Notification getNotification() {
        if (notification == null) {
            for (String key : bundle.keySet()) {
                if (key.startsWith("gcm.n.") || key.startsWith("gcm.notification.")) {
                    notification = new Notification(bundle);
                    break;
                }
            }
        }
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;
        private final String imageUrl;
        private final String link;

        Notification(Bundle bundle) {
            title = field(bundle, "title");
            body = field(bundle, "body");
            imageUrl = field(bundle, "image");
            link = field(bundle, "link");
        }

        private static String field(Bundle bundle, String name) {
            String value = bundle.getString("gcm.n." + name);
            return value != null ? value : bundle.getString("gcm.notification." + name);
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public Uri getImageUrl() {
            return imageUrl == null || imageUrl.isEmpty() ? null : Uri.parse(imageUrl);
        }

        public Uri getLink() {
            return link == null || link.isEmpty() ? null : Uri.parse(link);
        }
    }
}
