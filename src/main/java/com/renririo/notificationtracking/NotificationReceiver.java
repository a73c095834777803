/*
 * Push hook that passes each Firebase message, with its service, to
 * NotificationTrackingServiceController and returns false; the notification count it reports is
 * always zero.
 */
package com.renririo.notificationtracking;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renririo.fcm.PushNotificationReceiver;

public class NotificationReceiver implements PushNotificationReceiver {
  public boolean processNotification(FirebaseMessagingService service, RemoteMessage message) {
    NotificationTrackingServiceController.notificationReceived(service, message);
    return false;
  }

  public int getNotificationCount() {
    return 0;
  }
}
