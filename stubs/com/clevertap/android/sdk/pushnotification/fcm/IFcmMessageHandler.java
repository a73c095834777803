// Stand-in for CleverTap's FCM message handler interface (CleverTap's served artifacts do not
// resolve as published).
package com.clevertap.android.sdk.pushnotification.fcm;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

public interface IFcmMessageHandler {
    boolean createNotification(Context context, RemoteMessage message);
}
