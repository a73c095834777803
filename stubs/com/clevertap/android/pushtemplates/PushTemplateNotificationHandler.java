// Stand-in for CleverTap's push templates renderer (CleverTap's served artifacts do not resolve as
// published): posts a notification titled with the push's "nt" (or the app's label) and showing
// its "nm" text.
package com.clevertap.android.pushtemplates;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.clevertap.android.sdk.interfaces.NotificationHandler;

import java.util.Random;

/**
 * Every push is shown as a plain notification with only a title and text. CleverTap's renderer
 * instead picks a template layout from the push's template keys.
 */
public class PushTemplateNotificationHandler implements NotificationHandler {
    private static final String CHANNEL_ID = "clevertap_push";
    private static final Random random = new Random();

    @Override
    public boolean createNotification(Context context, Bundle message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        CharSequence title = message.getString("nt");
        if (title == null) {
            title = context.getApplicationInfo().loadLabel(context.getPackageManager());
        }
        int icon = context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(title)
                .setContentText(message.getString("nm"))
                .setAutoCancel(true);
        manager.notify(random.nextInt(Integer.MAX_VALUE), builder.build());
        return true;
    }
}
