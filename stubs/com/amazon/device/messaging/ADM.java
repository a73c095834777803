// Stand-in for Amazon Device Messaging (its library is not served and needs an Amazon device):
// registering makes a registration id (random, then kept) and broadcasts it to the app's
// ADMMessageReceiver, as ADM's registration intent would (to the app's package, in its category);
// unregistering clears it the same way.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.UUID;

public class ADM {
    public static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_UNREGISTERED = "unregistered";
    public static final String EXTRA_ERROR = "error";

    /** The device's registration for this app; null while unregistered. */
    public static String registrationId;

    private final Context context;

    public ADM(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Supported when the app declares a receiver for ADM's intents. */
    public boolean isSupported() {
        return findReceiver() != null;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void startRegister() {
        if (registrationId == null) {
            registrationId = "amzn1.adm-registration.v3." + UUID.randomUUID().toString().replace("-", "");
        }
        broadcast(new Intent(ACTION_REGISTRATION).putExtra(EXTRA_REGISTRATION_ID, registrationId));
    }

    public void startUnregister() {
        String old = registrationId;
        registrationId = null;
        broadcast(new Intent(ACTION_REGISTRATION).putExtra(EXTRA_UNREGISTERED, old));
    }

    private void broadcast(Intent intent) {
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private String findReceiver() {
        try {
            ActivityInfo[] receivers = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS).receivers;
            if (receivers != null) {
                for (ActivityInfo receiver : receivers) {
                    try {
                        if (ADMMessageReceiver.class.isAssignableFrom(Class.forName(receiver.name))) {
                            return receiver.name;
                        }
                    } catch (ClassNotFoundException e) {
                        // not an app class: skip
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no such package: unsupported
        }
        return null;
    }
}
