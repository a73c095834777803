/*
 * Groups push notifications by the "notificationGroup" value in their data and keeps one summary
 * notification per group in step with the members still visible. HandleCreate tags the builder
 * with the group, attaches a delete intent carrying the group and a delete action, and then checks
 * the group. HandleOpen and MessageDeleted run the same check from an intent's extras or a bundle,
 * while HandleCancel only reports whether an intent carries the delete action. checkSummaryForTag
 * counts active notifications in the group, cancels the summary when no members remain, and posts
 * one when members exist without a summary, but only if a data bundle is supplied. Every entry
 * point does nothing below Android N.
 */
package com.renririo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.leanplum.LeanplumNotificationHelper;

import java.util.Random;

public class ThreadIdHandler {

    private static final String LOG_TAG = "[Leanplum]/ThreadId";
    /**
     * Key read from the push bundle and written into delete intent extras; HandleOpen and
     * MessageDeleted read the same key back to find the group.
     */
    private static final String GROUP_ID_KEY = "notificationGroup";
    /**
     * Together with DELETE_ACTION, marks an intent as coming from a dismissed grouped
     * notification, which is what HandleCancel tests for.
     */
    private  static final String ACTION_KEY = "threadIdAction";

    private  static final String DELETE_ACTION = "delete";

    /**
     * The notificationGroup value in map is cast to String, so a value of another type throws
     * ClassCastException; without a group the builder is left untouched. smallIconResource is only
     * used if a summary has to be posted, with 0 meaning the app icon.
     */
    public static void HandleCreate(NotificationCompat.Builder builder, Context context, Bundle map, Class activityClass, int smallIconResource) {

        if(supportedByAndroidVersion() == false){
            Log.i(LOG_TAG, "HandleCreate: not supported");
            return;
        }

        // Get data
        String tag = (String) map.get(GROUP_ID_KEY);
        Log.i(LOG_TAG, "HandleCreate: Firebase message received1: tag=" + tag);

        if (tag != null) {
            // Add group to notification
            Log.i(LOG_TAG, "Set tag: " + tag);
            builder.setGroup(tag);

            // Create an intent which triggers when the individual notification is dismissed by the user.
            Intent intent = new Intent(context, activityClass);
            intent.putExtra(ACTION_KEY, DELETE_ACTION);
            intent.putExtra(GROUP_ID_KEY, tag);
            // A fresh random request code gives each notification its own PendingIntent; with a
            // shared code, equal intents would resolve to one PendingIntent and
            // FLAG_UPDATE_CURRENT would overwrite the group extra of another notification.
            builder.setDeleteIntent(PendingIntent.getBroadcast(context, new Random().nextInt(),
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            // Delete summary would trigger if there is 0 notification in the group.
            // Same logic will run when user opens the notification.
            checkSummaryForTag(context, tag, map, smallIconResource);
        }
    }

    /**
     * Returns true only when the extras carry threadIdAction=delete; it changes no notifications
     * itself, and returns false below Android N or when the intent has no extras.
     */
    public static boolean HandleCancel(Context context, Intent intent) {

        if(supportedByAndroidVersion() == false){
            Log.i(LOG_TAG, "HandleCancel: not supported");
            return false;
        }
        Log.i(LOG_TAG, "HandleCancel");
        boolean action = false;
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String threadAction = extras.getString(ACTION_KEY);
            if (DELETE_ACTION.equals(threadAction)) {
                Log.i(LOG_TAG, "delete action found");
                action = true;
            }
        }
        return action;
    }

    public static void HandleOpen(Context context, Intent intent) {
        if (supportedByAndroidVersion() == false) {
            Log.i(LOG_TAG, "HandleOpen: not supported");
            return;
        }
        // App is open from one of the notification.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String tag = (String) extras.get(GROUP_ID_KEY);
            Log.i(LOG_TAG, "HandleOpen: tag=" + tag);
            if (tag != null) {
                // A null map means this check can only cancel an empty group's summary, never post
                // a new one.
                checkSummaryForTag(context, tag, null, 0);
            }
        }
    }

    /**
     * bundle must not be null, since its group value is read without a check; passing it with icon
     * 0 lets a missing summary be created with the app icon.
     */
    public static void MessageDeleted(Context context, Bundle bundle) {
        if (supportedByAndroidVersion() == false) {
            Log.i(LOG_TAG, "MessageDeleted: not supported");
            return;
        }
        Log.i(LOG_TAG, "MessageDeleted: " + bundle);
        String tag = (String) bundle.get(GROUP_ID_KEY);
        // Skip data message (bundle does not contain group key).
        if (tag != null) {
            checkSummaryForTag(context, tag, bundle, 0);
        }
    }

    private static boolean supportedByAndroidVersion(){
        // Android N is API level 24; the group and active-notification calls used below are not
        // used on older versions.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Reads the active notifications this app has posted, counts summaries and ordinary members
     * whose group equals tag, then either cancels or creates the summary; when both counts are
     * zero, or both are non-zero, nothing changes.
     */
    private static void checkSummaryForTag(Context context, String tag, Bundle map, int smallIconResource) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
        Log.i(LOG_TAG, String.format("notificationCount=%d", notifications.length));
        for (int i=0; i<notifications.length; i++) {
            StatusBarNotification not = notifications[i];
            Log.i(LOG_TAG, String.format("notification[%d]: id=%d, isGroup=%b, group=%s", i, not.getId(),
                    not.isGroup(), not.getGroupKey()));
        }

        int summCount = 0;
        int notCount = 0;
        // Keeps the id of the last matching summary seen; for example, summaries with ids 5 and 9
        // in that order give summCount 2 and summId 9, and only 9 is cancelled.
        int summId = -1;

        for (int i=0; i<notifications.length; i++) {
            StatusBarNotification statusBarNotification = notifications[i];
            Notification notification = statusBarNotification.getNotification();
            String nextTag = notification.getGroup();

            if (tag.equals(nextTag)) {
                // setGroupSummary(true) sets this flag, which is how a summary is told apart from
                // the group's members.
                boolean isGroupSumm = (notification.flags & Notification.FLAG_GROUP_SUMMARY) != 0;
                if (isGroupSumm) {
                    summCount++;
                    summId = statusBarNotification.getId();
                } else {
                    notCount++;
                }
            }
        }

        Log.i(LOG_TAG, String.format("tag=%s, summCount=%d, summId=%d, notCount=%d",tag, summCount, summId, notCount));
        // Example: a group with one summary and its last member just dismissed gives summCount 1
        // and notCount 0, so the summary is removed.
        if (summCount > 0 && notCount == 0) {
            // Delete summary when there is no visible notification in the group.
            Log.i(LOG_TAG, "delete summary");
            notificationManager.cancel(summId);
        } else if (summCount == 0 && notCount > 0 && map != null) {
            // Create summary when at least 1 visible notification in the group.
            int id = new Random().nextInt();
            Log.i(LOG_TAG, "create summary with id = "+ id);
            notificationManager.notify(id,
                    LeanplumNotificationHelper.getNotificationCompatBuilder(context, map)
                            .setSmallIcon(smallIconResource == 0 ? context.getApplicationInfo().icon : smallIconResource)
                            .setStyle(new NotificationCompat.InboxStyle())
                            .setGroup(tag)
                            .setGroupSummary(true)
                            .build()
            );
        }
    }
}
