/*
 * STAND-IN for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging).
 * Why: the real class needs a configured FirebaseApp and Google's push server; here its topic
 * Tasks never complete (see BUILD-NOTES "Firebase and Facebook here"). This stand-in keeps the
 * subscribed topics in memory for this process and returns Tasks that are already complete
 * (play-services-tasks' Tasks.forResult / Tasks.forException). Nothing is sent anywhere.
 * Members: the ones the app calls (getInstance, subscribeToTopic, unsubscribeFromTopic), plus
 * getSubscribedTopics(), which the real class does not have, so tests can see the topics.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class FirebaseMessaging {

    /** The topic names FCM accepts; others fail, as they do with the real service. */
    private static final Pattern TOPIC_NAME = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        String name = topicName(topic);
        if (name == null) {
            return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        }
        synchronized (topics) {
            topics.add(name);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        String name = topicName(topic);
        if (name == null) {
            return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        }
        synchronized (topics) {
            topics.remove(name);
        }
        return Tasks.forResult(null);
    }

    /** Stand-in only: the topics subscribed to in this process, in order of subscription. */
    public Set<String> getSubscribedTopics() {
        synchronized (topics) {
            return new LinkedHashSet<>(topics);
        }
    }

    /** The name without a "/topics/" prefix, or null when it is not a valid topic name. */
    private static String topicName(String topic) {
        if (topic == null) {
            return null;
        }
        String name = topic.startsWith("/topics/") ? topic.substring("/topics/".length()) : topic;
        return TOPIC_NAME.matcher(name).matches() ? name : null;
    }
}
