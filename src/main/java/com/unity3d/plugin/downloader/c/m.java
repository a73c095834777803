package com.unity3d.plugin.downloader.c;

import android.util.Log;

/**
 * Handles a normal response. If the check is still pending, the response
 * data is passed to the callback object.
 */
final class m implements Runnable {
    final k d;
    final int a;
    final String b;
    final String c;

    m(k parent, int responseCode, String signedData, String signature) {
        this.d = parent;
        this.a = responseCode;
        this.b = signedData;
        this.c = signature;
    }

    @Override
    public final void run() {
        // The timeout in l also finishes the check, so a response that arrives after it fails this
        // test and is dropped.
        Log.i("LicenseChecker", "Received response.");
        // Make sure it hasn't already timed out.
        if (this.d.a.i.contains(this.d.b)) {
            // Got a timely response, cancel the timeout
            k.access$35200(this.d);

            // The timeout was cleared just before, so for this check the callback receives only
            // this response and never a timeout error.
            this.d.b.a(this.d.a.c, a, b, c);

            j.access$37400(this.d.a, this.d.b);
        }
    }
}
