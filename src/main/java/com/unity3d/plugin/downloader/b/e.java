package com.unity3d.plugin.downloader.b;

import android.util.Log;

/**
 * Logging configuration: the tag and priority requests are logged with
 */
final class e {
    /**
     * Logcat tag
     */
    String a;
    /**
     * Log priority
     */
    int b;

    static void access$34400(e target, String message) {
        Log.println(target.b, target.a, message);
    }

    /**
     * Messages are printed only when Log.isLoggable reports tag a enabled at priority b.
     */
    static boolean access$35200(e target) {
        return Log.isLoggable(target.a, target.b);
    }
}
