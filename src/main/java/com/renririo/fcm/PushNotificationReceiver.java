package com.renririo.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * A receiver of FCM pushes. processNotification returns true when it consumed the push, so no
 * later receiver needs to handle it.
 */
public interface PushNotificationReceiver {
    boolean processNotification(FirebaseMessagingService service, RemoteMessage remoteMessage);

    int getNotificationCount();
}
