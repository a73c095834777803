// Stand-in for CleverTap's SDK entry point (CleverTap's served artifacts do not resolve as published
// and need CleverTap's backend): one default instance that keeps the push tokens it is handed, the
// push-origin check (a CleverTap push carries "wzrk_pn" in its data) and the notification handler
// that the app installs.
package com.clevertap.android.sdk;

import android.content.Context;
import android.os.Bundle;

import com.clevertap.android.sdk.interfaces.NotificationHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CleverTapAPI {
    public static class NotificationInfo {
        public final boolean fromCleverTap;

        NotificationInfo(boolean fromCleverTap) {
            this.fromCleverTap = fromCleverTap;
        }
    }

    private static CleverTapAPI defaultInstance;
    private static volatile NotificationHandler notificationHandler;

    public final Context context;
    public final List<String> fcmTokens = Collections.synchronizedList(new ArrayList<String>());

    private CleverTapAPI(Context context) {
        this.context = context;
    }

    public static synchronized CleverTapAPI getDefaultInstance(Context context) {
        if (defaultInstance == null && context != null) {
            defaultInstance = new CleverTapAPI(context.getApplicationContext());
        }
        return defaultInstance;
    }

    public void pushFcmRegistrationId(String token, boolean register) {
        if (register) {
            fcmTokens.add(token);
        } else {
            fcmTokens.remove(token);
        }
    }

    public static NotificationInfo getNotificationInfo(Bundle extras) {
        return new NotificationInfo(extras != null && extras.containsKey("wzrk_pn"));
    }

    public static void setNotificationHandler(NotificationHandler handler) {
        notificationHandler = handler;
    }

    public static NotificationHandler getNotificationHandler() {
        return notificationHandler;
    }
}
