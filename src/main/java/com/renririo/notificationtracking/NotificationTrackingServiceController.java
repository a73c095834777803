package com.renririo.notificationtracking;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Entry point for push listeners: gives the tracking service a context, then hands it the message.
 */
public class NotificationTrackingServiceController {
  public static void notificationReceived(FirebaseMessagingService service, RemoteMessage message) {
    NotificationTrackingService.updateContext(service.getApplicationContext());
    NotificationTrackingService.sharedInstance().notificationReceived(message);
  }
}
