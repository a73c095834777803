// Stand-in for CleverTap's notification renderer hook (CleverTap's served artifacts do not resolve
// as published): what the app installs with CleverTapAPI.setNotificationHandler.
package com.clevertap.android.sdk.interfaces;

import android.content.Context;
import android.os.Bundle;

public interface NotificationHandler {
    boolean createNotification(Context context, Bundle message);
}
