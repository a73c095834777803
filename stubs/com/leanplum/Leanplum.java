// Stand-in for Leanplum's SDK entry point (Leanplum's SDK is not served in a version with this API):
// keeps the application context, and keeps each push report, registration id and token it is
// handed so a run or a test can read them.
package com.leanplum;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Leanplum {
    public static class PushReport {
        public final String from;
        public final Bundle data;

        PushReport(String from, Bundle data) {
            this.from = from;
            this.data = data;
        }
    }

    private static Context context;

    public static final List<PushReport> receivedPushes = Collections.synchronizedList(new ArrayList<PushReport>());
    public static final Map<PushProviderType, String> registrationIds = Collections.synchronizedMap(new HashMap<PushProviderType, String>());
    public static final List<String> receivedTokens = Collections.synchronizedList(new ArrayList<String>());

    public static void setApplicationContext(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }

    public static void onPushReceived(String from, Bundle data) {
        receivedPushes.add(new PushReport(from, data));
    }

    public static void setRegistrationId(PushProviderType type, String registrationId) {
        registrationIds.put(type, registrationId);
    }

    public static void onTokenReceived(String token) {
        receivedTokens.add(token);
    }
}
