// Stand-in for the Firebase Cloud Messaging service, which no registry serves. No push
// message arrives here on its own: whoever has a message hands it to onMessageReceived,
// which subclasses override. The service cannot be bound.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
