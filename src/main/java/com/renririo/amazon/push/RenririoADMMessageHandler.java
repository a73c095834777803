package com.renririo.amazon.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.renririo.android.core.RenririoUnityActivity;
import com.renririo.android.fortuneslots.push.RenririoGCM;
import com.renririo.lib.localpush.LocalNotification;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ADM service that hands incoming messages to Unity or shows them as local notifications. Receiver
 * routes ADM broadcasts to this class.
 */
public class RenririoADMMessageHandler extends ADMMessageHandlerBase {

    private static final int ID_NOTIFICATION = 1;
    private static final int REQUEST_CODE_UNITY_ACTIVITY = 1001;

    public RenririoADMMessageHandler() {
        super(RenririoADMMessageHandler.class.getName());
    }

    public RenririoADMMessageHandler(String className) {
        super(className);
    }

    @Override
    protected void onMessage(Intent intent) {
        final Bundle extras = intent.getExtras();

        // The "message" extra holds a JSON string. Its own "message" field becomes the
        // notification text.
        final String messageText = extras.getString("message");

        if (messageText == null) {
            // The message key/value pair could not be extracted from the intent.
            Log.w(RenririoADM.TAG, "SampleADMMessageHandler:onMessage Unable to extract message data."
                    + "Make sure that msgKey and timeKey values match data elements of your JSON message");
        } else {
            sendNotification(messageText);
        }
    }

    @Override
    protected void onRegistered(String newRegistrationId) {
        // We received a new registration ID for this device at "newRegistrationId".
        // It is logged and passed on to Unity.
        Log.w(RenririoADM.TAG, "onRegistered " + newRegistrationId);
        // Reaches Unity only while the app is active, as RenririoADM.sendMessage drops it otherwise.
        RenririoADM.sendMessage("AndroidOnRegistered", newRegistrationId);
    }

    @Override
    protected void onUnregistered(String oldRegistrationId) {
    }

    @Override
    protected void onRegistrationError(String error) {
        // We failed to register this device with ADM.
        // We are logging the error here.
        Log.w(RenririoADM.TAG, "onRegistrationError " + error);
    }

    public static class Receiver extends ADMMessageReceiver {
        public Receiver() {
            super(RenririoADMMessageHandler.class);
        }
    }



    /**
     * While the app is active, the raw JSON goes only to Unity and no notification is scheduled.
     * A payload that does not parse, or has no "message" field, has no text to show and is dropped.
     */
    private void sendNotification(String rawCRMMessage) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, RenririoUnityActivity.class);
        String message = "";
        try {
            JSONObject jsonObject = new JSONObject(rawCRMMessage);
            // Throws JSONException when the field is missing.
            message = jsonObject.getString("message");
            if(RenririoGCM.APP_ACTIVE)
            {
                RenririoADM.sendMessage("AndroidOnMessage",rawCRMMessage);
                Log.v(RenririoADM.TAG, "Message while app in focus, just send to Unity");
                return;
            }
            else
            {
                intent.putExtra("rawCRMMessage", rawCRMMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        LocalNotification.scheduleNotification(1, message, ID_NOTIFICATION);
    }
}
