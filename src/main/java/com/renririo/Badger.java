/*
 * Keeps an app icon badge count in a private SharedPreferences file and pushes it to the launcher
 * through ShortcutBadger. A persisted support flag, off by default, decides whether the real count
 * reaches the launcher. When the flag is off, updateBadge clears the badge to 0, while setBadge
 * and incBadge still store the count but skip the launcher. updateBadge recounts active
 * notifications and goes through setBadge. incBadge adjusts the stored count relative to its last
 * value and does nothing while the app's process is in the foreground.
 */
package com.renririo;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.leanplum.utils.SharedPreferencesUtil;

import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Badge count support on top of the ShortcutBadger library.
 */
public class Badger {
    private static final String LOG_TAG = "[Leanplum]/Badger";

    /**
     * Preference file shared by every method; it holds the count under BADGE_COUNT_KEY and the
     * on/off flag under BADGE_SUPPORT_KEY.
     */
    private static final String PREF_NAME = "RENRIRIO_BADGES_PREF";
    private static final String BADGE_COUNT_KEY = "badge_count";
    private static final String BADGE_SUPPORT_KEY = "badge_support";

    /**
     * Only records the flag; the visible badge does not change until updateBadge, setBadge or
     * incBadge next runs.
     */
    public static void enableBadgeSupport(Context context, boolean enable) {
        Log.i(LOG_TAG, "enableBadgeSupport: " + enable);

        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(BADGE_SUPPORT_KEY, enable);
        SharedPreferencesUtil.commitChanges(editor);
    }

    public static void updateBadge(Context context) {
        Log.i(LOG_TAG, "updateBadge");

        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        boolean enable = sp.getBoolean(BADGE_SUPPORT_KEY, false);

        // With support off, the badge is forced to 0 rather than left showing an old count, and
        // the stored count is not touched.
        if(!enable) {
            Log.i(LOG_TAG, "updateBadge: badge support is turned off: set 0");
            ShortcutBadger.applyCount(context, 0);
            return;
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getActiveNotifications lists only this app's notifications that are still showing, and
        // needs API level 23 or later.
        StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();

        // Count notifications that are not group summaries
        int count = 0;
        for (int i=0; i<activeNotifications.length; ++i) {
            // Group summaries are skipped so a bundle counts only its children: a summary plus
            // three child notifications gives 3, not 4.
            if ((activeNotifications[i].getNotification().flags & Notification.FLAG_GROUP_SUMMARY) == 0) {
                ++count;
            }
        }

        // Routed through setBadge so the recount is also persisted and becomes the base for later
        // incBadge calls.
        setBadge(context, count);
    }

    public static void setBadge(Context context, int count) {
        Log.i(LOG_TAG, "setBadge: " + count);

        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The count is saved before the support check, so it is kept even with support off and
        // incBadge can build on it later.
        editor.putInt(BADGE_COUNT_KEY, count);
        SharedPreferencesUtil.commitChanges(editor);

        boolean enable = sp.getBoolean(BADGE_SUPPORT_KEY, false);

        if(!enable) {
            Log.i(LOG_TAG, "badge support is turned off");
            return;
        }

        ShortcutBadger.applyCount(context, count);
    }

    public static void incBadge(Context context, int increment) {
        Log.i(LOG_TAG, "incBadge: diff=" + increment);

        // In the foreground the increment is dropped entirely, so the stored count does not
        // advance either.
        if(isAppOnForeground(context)) {
            Log.i(LOG_TAG, "incBadge: skipped because of app is in foreground");
            return;
        }

        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        int currentValue = sp.getInt(BADGE_COUNT_KEY, 0);
        Log.i(LOG_TAG, "incBadge: currentValue=" + currentValue);

        // A negative increment decrements, and the result is clamped at 0: stored 2 with increment
        // -5 gives 0, not -3.
        int newValue = currentValue + increment;
        if(newValue < 0) newValue = 0;

        Log.i(LOG_TAG, "incBadge: newValue=" + newValue);

        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(BADGE_COUNT_KEY, newValue);
        SharedPreferencesUtil.commitChanges(editor);

        boolean enable = sp.getBoolean(BADGE_SUPPORT_KEY, false);

        if(!enable) {
            Log.i(LOG_TAG, "badge support is turned off");
            return;
        }

        ShortcutBadger.applyCount(context, newValue);
    }

    /**
     * Foreground means a running process whose name equals the package name and whose importance
     * is IMPORTANCE_FOREGROUND; processes with any other name are not matched.
     */
    private static boolean isAppOnForeground(Context applicationContext) {
        ActivityManager activityManager = (ActivityManager) applicationContext.
                getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> appProcesses =
                activityManager.getRunningAppProcesses();

        // A null process list counts as background, so incBadge goes ahead with the increment.
        if (appProcesses == null) {
            return false;
        }

        final String packageName = applicationContext.getPackageName();

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if ((appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) &&
                    appProcess.processName.equals(packageName)) {
                return true;
            }
        }

        return false;
    }
}
