package com.unity3d.plugin.downloader.c;

import android.util.Log;

/**
 * Handles the timeout case: reports an error for the pending check and
 * finishes it.
 */
final class l implements Runnable {
    final k b;
    final j a;

    l(k parent, j checker) {
        this.b = parent;
        this.a = checker;
    }

    @Override
    public final void run() {
        Log.i("LicenseChecker", "Check timed out.");
        // The error is reported while the check is still pending, and only after that is the check
        // finished.
        this.b.a.b(this.b.b);
        j.access$37400(this.b.a, this.b.b);
    }
}
