// Stand-in for CleverTap's FCM message handler (CleverTap's served artifacts do not resolve as
// published): a CleverTap push is handed, as a Bundle of its data, to the notification handler
// installed with CleverTapAPI.setNotificationHandler.
package com.clevertap.android.sdk.pushnotification.fcm;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.interfaces.NotificationHandler;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class CTFcmMessageHandler implements IFcmMessageHandler {
    @Override
    public boolean createNotification(Context context, RemoteMessage message) {
        Bundle extras = new Bundle();
        for (Map.Entry<String, String> entry : message.getData().entrySet()) {
            extras.putString(entry.getKey(), entry.getValue());
        }
        if (!CleverTapAPI.getNotificationInfo(extras).fromCleverTap) {
            return false;
        }
        NotificationHandler handler = CleverTapAPI.getNotificationHandler();
        if (handler == null) {
            Log.w("CleverTap", "no notification handler set, push not shown");
            return false;
        }
        return handler.createNotification(context, extras);
    }
}
