// Stand-in for Leanplum's Huawei push handler (Leanplum's SDK is not served in a version with this
// API): keeps each context, token and message it is handed.
package com.leanplum;

import android.content.Context;

import com.huawei.hms.push.RemoteMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LeanplumHmsHandler {
    public static final List<Context> contexts = Collections.synchronizedList(new ArrayList<Context>());
    public static final List<String> receivedTokens = Collections.synchronizedList(new ArrayList<String>());
    public static final List<RemoteMessage> receivedMessages = Collections.synchronizedList(new ArrayList<RemoteMessage>());

    public void onCreate(Context context) {
        contexts.add(context);
    }

    public void onNewToken(String token, Context context) {
        contexts.add(context);
        receivedTokens.add(token);
    }

    public void onMessageReceived(RemoteMessage message, Context context) {
        contexts.add(context);
        receivedMessages.add(message);
    }
}
