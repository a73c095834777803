// Stand-in for Leanplum's internal logger (Leanplum's SDK is not served in a version with this API):
// formats the message with its arguments and writes it to Android's log under the tag "Leanplum".
package com.leanplum.internal;

public class Log {
    private static final String TAG = "Leanplum";

    private static String format(String message, Object... args) {
        if (args == null || args.length == 0) {
            return message;
        }
        try {
            return String.format(message, args);
        } catch (RuntimeException e) {
            StringBuilder text = new StringBuilder(String.valueOf(message));
            for (Object arg : args) {
                text.append(' ').append(arg);
            }
            return text.toString();
        }
    }

    public static void d(String message, Object... args) {
        android.util.Log.d(TAG, format(message, args));
    }

    public static void i(String message, Object... args) {
        android.util.Log.i(TAG, format(message, args));
    }

    public static void e(String message, Object... args) {
        android.util.Log.e(TAG, format(message, args));
    }

    public static void exception(Throwable throwable) {
        android.util.Log.e(TAG, "Exception", throwable);
    }
}
