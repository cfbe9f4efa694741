// Stand-in for Firebase Instance ID (firebase-iid): hands back one token made in this process; contacts nothing.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    // made once, then kept for the life of the process
    private final InstanceIdResult result = new InstanceIdResult(UUID.randomUUID().toString());

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * An already completed task; its listeners run on the main thread.
     */
    public Task<InstanceIdResult> getInstanceId() {
        // Completes at once with a random UUID here; the real token comes from Firebase's servers.
        return Tasks.forResult(result);
    }
}
