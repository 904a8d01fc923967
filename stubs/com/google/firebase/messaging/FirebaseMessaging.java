// Stand-in for the Firebase Cloud Messaging service, which no registry serves. Nothing is
// sent to a server: subscribeToTopic records the topic in this process, writes it to the
// log, and returns a task that has already succeeded.
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashSet;
import java.util.Set;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        Log.d("FirebaseMessaging", "subscribeToTopic " + topic + " (" + topics.size() + " topics)");
        return Tasks.forResult(null);
    }
}
