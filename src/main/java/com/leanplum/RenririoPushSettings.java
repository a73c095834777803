package com.leanplum;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * Whether the user lets this app show notifications, read the same way as
 * PermissionManagerPlugin.CheckPushEnabled.
 */
public class RenririoPushSettings {
    public static boolean isNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context.getApplicationContext()).areNotificationsEnabled();
    }
}
