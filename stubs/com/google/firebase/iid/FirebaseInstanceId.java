// Stand-in for Firebase Instance ID (its published tree does not resolve and it needs Firebase's
// backend): the instance id and push token are random, made on the first request and then kept.
// While `unavailable` is set (as when the backend cannot be reached), the task fails with it.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static String id;
    public static String token;
    public static volatile Exception unavailable;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        if (unavailable != null) return Tasks.forException(unavailable);
        synchronized (FirebaseInstanceId.class) {
            if (token == null) {
                id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);
                byte[] bytes = new byte[64];
                new SecureRandom().nextBytes(bytes);
                StringBuilder hex = new StringBuilder();
                for (byte b : bytes) hex.append(String.format("%02x", b));
                token = id + ":" + hex;
            }
            return Tasks.forResult(new InstanceIdResult(id, token));
        }
    }
}
