// Stand-in for Leanplum's FCM handler (Leanplum's SDK is not served in a version with this API):
// keeps the context and tokens it is given and shows each message it is handed through
// LeanplumPushService.
package com.leanplum;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class LeanplumFirebaseServiceHandler {
    public static final List<Context> createdWith = Collections.synchronizedList(new ArrayList<Context>());
    public static final List<String> receivedTokens = Collections.synchronizedList(new ArrayList<String>());
    public static final List<RemoteMessage> handledMessages = Collections.synchronizedList(new ArrayList<RemoteMessage>());

    public void onCreate(Context context) {
        createdWith.add(context);
    }

    public void onNewToken(String token, Context context) {
        receivedTokens.add(token);
    }

    public void onMessageReceived(RemoteMessage message, Context context) {
        handledMessages.add(message);
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : message.getData().entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        LeanplumPushService.handleNotification(context, bundle);
    }
}
