/*
 * Claims FCM messages whose data has origin equal to helpshift and passes their data to
 * HelpshiftUnity. Every other message returns false.
 */
package com.renririo.fcm.helpshift;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.helpshift.unityproxy.HelpshiftUnity;
import com.renririo.fcm.PushNotificationReceiver;

import java.util.Map;

public class HelpshiftNotificationReceiver implements PushNotificationReceiver {

    @Override
    public boolean processNotification(FirebaseMessagingService service, RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String origin = data.get("origin");
        // A missing origin key gives null, which is checked first so equals is never called on
        // null.
        if (origin != null && origin.equals("helpshift")) {
            HelpshiftUnity.handlePush(service, data);
            return  true;
        }
        return false;
    }

    @Override
    public int getNotificationCount() {
        return 0;
    }
}
