/*
 * Forwards incoming pushes whose data names helpshift as their origin to the Helpshift Unity
 * proxy, and ignores service creation and new tokens.
 */
package com.renririo.fcm;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.helpshift.unityproxy.HelpshiftUnity;

import java.util.Map;

public class HelpshiftFcmListener implements FcmListener {

    private static final String TAG = "HelpshiftFcmListener";

    @Override
    public void onCreate(Context context) {

    }

    @Override
    public void onNewToken(FirebaseMessagingService firebaseMessagingService, String token) {

    }

    @Override
    public void onMessageReceived(FirebaseMessagingService firebaseMessagingService, RemoteMessage remoteMessage) {
        Context context = firebaseMessagingService.getApplicationContext();
        Map<String, String> data = remoteMessage.getData();
        // A message with no origin key gives null here and is skipped, as is any other origin
        // value.
        String origin = data.get("origin");

        if(origin != null && origin.equals("helpshift")) {
            HelpshiftUnity.handlePush(context, data);
        }
    }

}
