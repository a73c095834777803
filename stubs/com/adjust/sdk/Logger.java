// Stand-in for Adjust's SDK logger (no served Adjust version has the OAID API this code calls):
// writes the OAID reader's messages to logcat.
package com.adjust.sdk;

import android.util.Log;

public class Logger {
    public void debug(String message, Object... parameters) {
        Log.d("Adjust", String.format(message, parameters));
    }
}
