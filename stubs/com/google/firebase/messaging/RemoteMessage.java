// Stand-in for the Firebase Cloud Messaging service, which no registry serves. A push message
// is just its data map, given to the constructor and read back with getData.
package com.google.firebase.messaging;

import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
