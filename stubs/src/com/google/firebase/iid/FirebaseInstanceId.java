package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Firebase instance ids: the task completes at once, no push service behind it.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return new Task<>(new InstanceIdResult());
    }
}
