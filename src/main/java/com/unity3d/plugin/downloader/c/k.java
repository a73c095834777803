/*
 * Adds a 10-second timeout to a callback. Construction posts an l on the checker's f after 10000
 * ms, and access$35200 cancels it. a() posts an m on f, which forwards the response only while the
 * callback is still in the checker's i set.
 */
package com.unity3d.plugin.downloader.c;

import android.util.Log;

/**
 * Wrapper class for a license callback. Used when a timeout is imposed.
 */
final class k extends e {
    final j a;
    final o b;
    Runnable c;

    public k(j checker, o callback) {
        this.a = checker;
        this.b = callback;
        this.c = new l(this, checker);
        Log.i("LicenseChecker", "Start monitoring timeout.");
        checker.f.postDelayed(c, 10000L);
    }

    static void access$35200(k wrapper) {
        Log.i("LicenseChecker", "Clearing timeout.");
        wrapper.a.f.removeCallbacks(wrapper.c);
    }

    @Override
    public final void a(int responseCode, String signedData, String signature) {
        a.f.post(new m(this, responseCode, signedData, signature));
    }
}
