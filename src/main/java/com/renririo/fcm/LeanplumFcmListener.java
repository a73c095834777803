/*
 * Connects Firebase push events to Leanplum. Service creation and new tokens go straight to
 * Leanplum's Firebase handler. Each received message is reported to Leanplum, and if it carries an
 * lp_message key it is handed to the handler to show. After a message, the app badge is refreshed
 * through Badger half a second later.
 */
package com.renririo.fcm;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.leanplum.Leanplum;
import com.leanplum.LeanplumFirebaseServiceHandler;
import com.leanplum.RenririoPushSettings;
import com.renririo.Badger;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LeanplumFcmListener implements FcmListener {
    private static final String TAG = "LeanplumFcmListener";
    /**
     * A single handler is created with the listener and shared by all three callbacks.
     */
    private final LeanplumFirebaseServiceHandler handler = new LeanplumFirebaseServiceHandler();

    @Override
    public void onCreate(Context context) {
        handler.onCreate(context);
    }

    @Override
    public void onNewToken(FirebaseMessagingService firebaseMessagingService, String token) {
        handler.onNewToken(token, firebaseMessagingService);
    }

    @Override
    public void onMessageReceived(final FirebaseMessagingService firebaseMessagingService, RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();
        Map<String, String> data = remoteMessage.getData();

        Bundle bundle = getBundle(data);
        // Every message is reported here, whether or not it is a Leanplum message and whether or
        // not notifications are enabled.
        Leanplum.onPushReceived(from, bundle);

        if (data.containsKey("lp_message")) {
            // Returning here also skips the badge refresh scheduled below, while messages without
            // lp_message always reach it.
            if (!RenririoPushSettings.isNotificationsEnabled(firebaseMessagingService)) {
                Log.d(TAG, "lp message skipped by PushSettings");
                return;
            }

            handler.onMessageReceived(remoteMessage, firebaseMessagingService);
        }

        // The badge refreshes 500 ms later on the timer's own thread. Each message creates a new
        // Timer, which ends its thread once the refresh has run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                updateBadgeCount(firebaseMessagingService);
                timer.cancel();
            }
        }, 500);
    }

    /**
     * Leanplum.onPushReceived takes a Bundle, so each data entry is copied as a string extra, and
     * a null map gives an empty Bundle.
     */
    private Bundle getBundle(Map<String, String> remoteMessage) {
        Bundle extras = new Bundle();
        if (remoteMessage != null) {
            for (Map.Entry<String, String> entry : remoteMessage.entrySet()) {
                extras.putString(entry.getKey(), entry.getValue());
            }
        }

        return extras;
    }

    private void updateBadgeCount(FirebaseMessagingService service) {
        Badger.updateBadge(service);
    }

}
