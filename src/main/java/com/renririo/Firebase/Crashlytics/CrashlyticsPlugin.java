/*
 * Bridges calls from a Unity app to Firebase Crashlytics. Each public method forwards a log line,
 * custom key, user id or non-fatal exception to the shared FirebaseCrashlytics instance, first
 * echoing it to logcat when the logging flag is on. recordCustomException turns a JSON-encoded
 * stack trace into StackTraceElement objects through the two private parsers, so the report shows
 * frames supplied by the caller rather than the Java frames where the exception was built.
 * forceCrash throws on the UI thread to test crash reporting.
 */
package com.renririo.Firebase.Crashlytics;

import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class CrashlyticsPlugin {

    /**
     * Off by default and gates only the informational logcat lines; parse errors in
     * ParseStringToStackTrace are logged whatever its value.
     */
    private boolean logging;

    public void setLogging(boolean value) {
        logging = value;
    }

    public void forceCrash() {

        if (logging) Log.i("[CrashlyticsPlugin]", "Force crash");

        // The throw runs later inside a Runnable on the activity's UI thread, so it escapes this
        // call and is uncaught there, ending the app instead of reaching the caller.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override public void run() {
                throw new RuntimeException("Test Crash");
            }
        });
    }

    public void recordCustomException(String name, String reason, String stackTrace) {

        if (logging) Log.i("[CrashlyticsPlugin]", String.format("Record custom exception (%s : %s) StackTrace:%s", name, reason, stackTrace));

        // For name "NullRef" and reason "object missing" the message is "NullRef : object
        // missing".
        Exception ex = new Exception(name + " : " + reason);

        if (!TextUtils.isEmpty(stackTrace)) {

            StackTraceElement[] arr = ParseStringToStackTrace(stackTrace);

            // If the text is not a JSON array at all, null comes back and the exception keeps the
            // Java stack captured when it was created above.
            if (arr != null) ex.setStackTrace(arr);
        }

        // Recorded as a non-fatal event, so the app keeps running after the report.
        FirebaseCrashlytics.getInstance().recordException(ex);
    }

    // Expects a JSON array of objects with "class", "method", "file" and "line" fields.
    private StackTraceElement[] ParseStringToStackTrace(String stackTrace) {
        JSONArray arr;

        try {
            arr = new JSONArray(stackTrace);
        } catch (JSONException ex) {
            Log.i("[CrashlyticsPlugin]", "Error parse data: " + ex.getMessage());
            return null;
        }

        // Sized for every entry; entries that fail to parse are skipped below and leave null
        // slots.
        StackTraceElement[] result = new StackTraceElement[arr.length()];

        for (int i = 0; i < result.length; i++) {

            JSONObject obj;

            try {
                obj = arr.getJSONObject(i);
            } catch (JSONException ex) {
                Log.i("[CrashlyticsPlugin]", "Error get JSONObject for StackTraceElement: " + ex.getMessage());
                continue;
            }

            try {
                // A missing field or a line that is not an integer, such as "12.5", drops only
                // this entry and parsing goes on with the next one.
                result[i] = ParseJObjectToStackTraceElement(obj);
            } catch (JSONException | NumberFormatException ex) {
                Log.i("[CrashlyticsPlugin]", "Error parse StackTraceElement: " + ex.getMessage());
            }
        }

        // Skipped entries leave nulls, which setStackTrace does not accept.
        int count = 0;
        // Shifts non-null elements to the front in order: [a, null, c] becomes [a, c, c] with
        // count 2, and the copy below trims it to [a, c]. An empty JSON array yields a zero-length
        // trace.
        for (StackTraceElement element : result) {
            if (element != null) result[count++] = element;
        }

        return count == result.length ? result : Arrays.copyOf(result, count);
    }

    private StackTraceElement ParseJObjectToStackTraceElement(JSONObject obj) throws JSONException {
        String cls = obj.getString("class");
        String method = obj.getString("method");
        String file = obj.getString("file");
        String line = obj.getString("line");
        int lineInt = Integer.parseInt(line);

        return new StackTraceElement(cls, method, file, lineInt);
    }

    public void log(String value) {
        if (logging) {
            Log.i("[CrashlyticsPlugin]", String.format("Log:%s", value));
        }

        FirebaseCrashlytics.getInstance().log(value);
    }

    public void setString(String key, String value) {

        if (logging) Log.i("[CrashlyticsPlugin]", String.format("Set string key:%s value:%s", key, value));

        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public void setBool(String key, boolean value) {

        if (logging) Log.i("[CrashlyticsPlugin]", String.format("Set bool key:%s value:%b", key, value));

        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public void setFloat(String key, float value) {

        if (logging) Log.i("[CrashlyticsPlugin]", String.format("Set float key:%s value:%f", key, value));

        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public void setInt(String key, int value) {

        if (logging) Log.i("[CrashlyticsPlugin]", String.format("Set int key:%s value:%d", key, value));

        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public void setUserId(String value) {

        if (logging) Log.i("[CrashlyticsPlugin]", String.format("Set user id:%s", value));

        FirebaseCrashlytics.getInstance().setUserId(value);
    }

    public void setUserName(String value) {

        if (logging) Log.i("[CrashlyticsPlugin]", String.format("Set user name:%s", value));

        // Only the user id uses the dedicated Crashlytics field; name and email are stored as
        // ordinary custom keys "UserName" and "UserEmail".
        FirebaseCrashlytics.getInstance().setCustomKey("UserName", value);
    }

    public void setUserEmail(String value) {

        if (logging) Log.i("[CrashlyticsPlugin]", String.format("Set user email:%s", value));

        FirebaseCrashlytics.getInstance().setCustomKey("UserEmail", value);
    }
}
