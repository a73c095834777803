// Stand-in for Leanplum's push service (Leanplum's SDK is not served in a version with this API):
// handleNotification posts the notification that LeanplumNotificationHelper builds for the push.
package com.leanplum;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import java.util.Random;

public class LeanplumPushService {
    private static final Random random = new Random();

    static void handleNotification(Context context, Bundle message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(random.nextInt(Integer.MAX_VALUE),
                LeanplumNotificationHelper.getNotificationCompatBuilder(context, message).setAutoCancel(true).build());
    }
}
