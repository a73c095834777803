// Stand-in for Firebase Crashlytics (its published tree does not resolve and it needs Firebase's
// backend): keeps what it is given (custom keys, log lines, user id, recorded exceptions with
// their stack traces) so a run or a test can read it.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static final Map<String, Object> customKeys = Collections.synchronizedMap(new LinkedHashMap<String, Object>());
    public static final List<String> logs = Collections.synchronizedList(new ArrayList<String>());
    public static final List<Throwable> recordedExceptions = Collections.synchronizedList(new ArrayList<Throwable>());
    public static volatile String userId;

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void recordException(Throwable throwable) {
        if (throwable != null) recordedExceptions.add(throwable);
    }

    public void log(String message) {
        logs.add(message);
    }

    public void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    public void setCustomKey(String key, boolean value) {
        customKeys.put(key, value);
    }

    public void setCustomKey(String key, float value) {
        customKeys.put(key, value);
    }

    public void setCustomKey(String key, int value) {
        customKeys.put(key, value);
    }

    public void setUserId(String identifier) {
        userId = identifier;
    }
}
