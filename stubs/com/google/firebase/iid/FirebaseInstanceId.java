// Stand-in for the Firebase Instance ID service, which no registry serves. No instance id is
// issued here, so deleteInstanceId has nothing to delete: it only writes to the log.
package com.google.firebase.iid;

import android.util.Log;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public void deleteInstanceId() {
        Log.d("FirebaseInstanceId", "deleteInstanceId");
    }
}
