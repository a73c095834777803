package com.renririo.fcm;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * One receiver of CompositeFcmService's callbacks. Implementations are named in the app's manifest
 * metadata and created by FcmListenersCreator through their no-argument constructor.
 */
public interface FcmListener {
    void onCreate(Context context);

    void onNewToken(FirebaseMessagingService firebaseMessagingService, String token);

    void onMessageReceived(FirebaseMessagingService firebaseMessagingService, RemoteMessage remoteMessage);
}
