// Stand-in for Leanplum's notification helper (Leanplum's SDK is not served in a version with this
// API): makes a notification builder for a push payload on the app's default channel, with the
// app's icon, the payload's title ("title", else the app's name) and text ("lp_message", else "nm").
package com.leanplum;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

public class LeanplumNotificationHelper {
    public static final String DEFAULT_CHANNEL_ID = "leanplum_default";

    public static NotificationCompat.Builder getNotificationCompatBuilder(Context context, Bundle message) {
        CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager.getNotificationChannel(DEFAULT_CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(DEFAULT_CHANNEL_ID, appName,
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        String title = message.getString("title");
        String text = message.getString("lp_message");
        if (text == null) {
            text = message.getString("nm");
        }
        return new NotificationCompat.Builder(context, DEFAULT_CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title != null ? title : appName)
                .setContentText(text);
    }
}
