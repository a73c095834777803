/*
 * Passes every received push message, together with the service that got it, to the notification
 * tracking controller. Service creation and new tokens are ignored.
 */
package com.renririo.fcm;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renririo.notificationtracking.NotificationTrackingServiceController;

public class NotificationFcmListener implements FcmListener {
    private static final String TAG = "NotificationFcmListener";

    @Override
    public void onCreate(Context context) {

    }

    @Override
    public void onNewToken(FirebaseMessagingService firebaseMessagingService, String token) {

    }

    @Override
    public void onMessageReceived(FirebaseMessagingService firebaseMessagingService, RemoteMessage remoteMessage) {
        // No filtering happens here, so messages from any source are handed to the controller.
        NotificationTrackingServiceController.notificationReceived(firebaseMessagingService, remoteMessage);
    }
}
