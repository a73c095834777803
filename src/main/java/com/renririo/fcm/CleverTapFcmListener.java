/*
 * Handles Firebase push events for CleverTap. New tokens are registered with the default CleverTap
 * instance. Incoming messages that CleverTap recognises as its own are passed as JSON to the
 * deep-link plugin, and then CleverTap builds the notification. A message is dropped before either
 * step when it isn't from CleverTap or when RenririoPushSettings reports notifications disabled.
 * The notification is created later on the main looper, using a handler held for the life of this
 * listener.
 */
package com.renririo.fcm;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.pushnotification.fcm.CTFcmMessageHandler;
import com.clevertap.android.sdk.pushnotification.fcm.IFcmMessageHandler;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.leanplum.RenririoPushSettings;
import com.renririo.mlinks.MLinksPlugin;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CleverTapFcmListener implements FcmListener {
    private static final String TAG = "CleverTapFcmListener";

    /**
     * One handler instance serves every message this listener receives.
     */
    private IFcmMessageHandler mHandler = new CTFcmMessageHandler();

    @Override
    public void onCreate(Context context) {

    }

    @Override
    public void onNewToken(FirebaseMessagingService firebaseMessagingService, String token) {
        Context context = firebaseMessagingService.getApplicationContext();
        if (context == null) {
            Log.d(TAG, "[NP team] Context is null");
            return;
        }

        CleverTapAPI cleverTap = CleverTapAPI.getDefaultInstance(context);
        Log.d(TAG, "[NP team] Received new token " + token);
        // If no default CleverTap instance is available, the token is only logged and not
        // registered.
        if (cleverTap != null) {
            Log.d(TAG, "[NP team] Setting token to cleverTap");
            cleverTap.pushFcmRegistrationId(token, true);
        }
    }

    @Override
    public void onMessageReceived(FirebaseMessagingService firebaseMessagingService, final RemoteMessage remoteMessage) {
        Map<String, String> message = remoteMessage.getData();
        // CleverTap's origin check needs a Bundle, so the string data map is copied into one
        // first.
        Bundle extras = getBundle(message);
        Log.d(TAG, "[NP team] CleverTap got message: " + message);

        for (Map.Entry<String, String> entry : message.entrySet()) {
            Log.d(TAG, "[NP team]" + entry.getKey() + ":" + entry.getValue());
        }

        // Check if message is from CleverTap
        if (!CleverTapAPI.getNotificationInfo(extras).fromCleverTap) {
            Log.d(TAG, "[NP team] Message not from CleverTap");
            return;
        }

        // Check if push notifications is enabled
        if (!RenririoPushSettings.isNotificationsEnabled(firebaseMessagingService)) {
            Log.d(TAG, "[NP team] Message skipped by PushSettings");
            return;
        }

        // Deliver push data to deeplinks plugin
        JSONObject json = convertJSON(extras);
        if (json != null) {
            String jsonString = json.toString();
            Log.d(TAG, "[NP team] MLink push data: " + jsonString);
            MLinksPlugin.SetPushData(jsonString);
        } else {
            Log.d(TAG, "[NP team] Bundle json is null");
        }

        // Create notification on the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Context context = firebaseMessagingService.getApplicationContext();
                if (context == null) {
                    Log.d(TAG, "[NP team] Context is null");
                    return;
                }

                Log.d(TAG, "[NP team] Create CleverTap notification");
                mHandler.createNotification(context, remoteMessage);
            }
        });
    }

    /**
     * Copies each entry as a string extra, and a null map gives an empty Bundle.
     */
    private Bundle getBundle(Map<String, String> remoteMessage) {
        Bundle extras = new Bundle();
        if (remoteMessage != null) {
            for (Map.Entry<String, String> entry : remoteMessage.entrySet()) {
                extras.putString(entry.getKey(), entry.getValue());
            }
        }

        return extras;
    }

    /**
     * Nested Bundles are converted recursively and every value goes through JSONObject.wrap. The
     * first JSONException abandons the whole object and returns null rather than a partial one.
     */
    private JSONObject convertJSON(Bundle extras) {
        JSONObject jsonObject = new JSONObject();
        Set<String> keys = extras.keySet();
        for (String key : keys) {
            try {
                Object entry = extras.get(key);
                if (entry instanceof Bundle) {
                    entry = convertJSON((Bundle) entry);
                }

                jsonObject.put(key, JSONObject.wrap(entry));
            } catch (JSONException ex) {
                return null;
            }
        }

        return jsonObject;
    }

}
