/*
 * Hands each incoming FCM message to Leanplum. If the data carries an lp_message key, the message
 * is shown through Leanplum's handleNotification unless RenririoPushSettings reports notifications
 * disabled. Returns true when such a message is shown or deliberately skipped, and false for other
 * messages or on any error.
 */
package com.renririo.fcm;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.leanplum.Leanplum;
import com.leanplum.LeanplumPushService;
import com.leanplum.RenririoPushSettings;

import java.lang.reflect.Method;
import java.util.Map;

public class LeanplumNotificationReceiver implements PushNotificationReceiver {
    private static final String TAG = "[Leanplum]/CompositeFCM";

    @Override
    public boolean processNotification(FirebaseMessagingService service, RemoteMessage remoteMessage) {
        try {
            String from = remoteMessage.getFrom();
            Map<String, String> data = remoteMessage.getData();
            // Leanplum takes a Bundle, so the string map is copied entry by entry. A null map
            // gives an empty Bundle.
            Bundle bundle = getBundle(data);
            Leanplum.onPushReceived(from, bundle);

            if (data.containsKey("lp_message")) {
                if(!RenririoPushSettings.isNotificationsEnabled(service)) {
                    Log.d(TAG, "lp message skipped by PushSettings");
                    return true;
                }

                // The method is reached by reflection with access checks turned off. Passing null
                // as the target works only for a static method. A failed lookup or invocation is
                // caught below, and the method returns false.
                Method method = LeanplumPushService.class.getDeclaredMethod("handleNotification", Context.class, Bundle.class);
                method.setAccessible(true);
                method.invoke(null, service, bundle);
                return true;
            }
        } catch (Throwable t) {
            com.leanplum.internal.Log.exception(t);
        }

        return false;
    }

    private Bundle getBundle(Map<String, String> data) {
        Bundle bundle = new Bundle();
        if (null != data) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }

        return bundle;
    }

    @Override
    public int getNotificationCount() {
        // Always 0, since this receiver keeps no count.
        return 0;
    }
}
