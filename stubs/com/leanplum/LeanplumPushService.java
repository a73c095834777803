// Stand-in for Leanplum's push service (Leanplum's SDK is not served in a version with this API):
// handleNotification posts a notification whose text is the push's "lp_message" and whose title is
// the app's label.
package com.leanplum;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class LeanplumPushService {
    private static final String CHANNEL_ID = "leanplum_push";
    private static final Random random = new Random();

    public static final List<Integer> postedNotificationIds = Collections.synchronizedList(new ArrayList<Integer>());

    static void handleNotification(Context context, Bundle message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        int icon = context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(message.getString("lp_message"))
                .setAutoCancel(true);
        int id = random.nextInt(Integer.MAX_VALUE);
        postedNotificationIds.add(id);
        manager.notify(id, builder.build());
    }
}
