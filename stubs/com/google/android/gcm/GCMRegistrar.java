// Stand-in for Google Cloud Messaging's client library (GCM is shut down and its library is not
// served): registering makes a registration id (random, then kept) for the sender ids given and
// starts the app's own GCMBaseIntentService with it, as GCM's registration broadcast would;
// unregistering clears it and tells the service the same way.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public final class GCMRegistrar {
    /** Sender ids of the last register call. */
    public static final List<String> senderIds = new ArrayList<String>();
    public static String registrationId = "";

    private GCMRegistrar() {
    }

    /** The device must be able to run the app's services. */
    public static void checkDevice(Context context) {
        if (context == null) {
            throw new UnsupportedOperationException("Device does not have package manager");
        }
    }

    /** The manifest must declare a service extending GCMBaseIntentService. */
    public static void checkManifest(Context context) {
        findService(context);
    }

    public static void register(Context context, String... senders) {
        senderIds.clear();
        senderIds.addAll(Arrays.asList(senders));
        if (registrationId.isEmpty()) {
            registrationId = "APA91" + UUID.randomUUID().toString().replace("-", "");
        }
        Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
        intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, registrationId);
        deliver(context, intent);
    }

    public static void unregister(Context context) {
        String old = registrationId;
        registrationId = "";
        Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
        intent.putExtra(GCMBaseIntentService.EXTRA_UNREGISTERED, old);
        deliver(context, intent);
    }

    public static boolean isRegistered(Context context) {
        return registrationId.length() > 0;
    }

    public static String getRegistrationId(Context context) {
        return registrationId;
    }

    private static void deliver(Context context, Intent intent) {
        intent.setClassName(context.getPackageName(), findService(context));
        context.startService(intent);
    }

    private static String findService(Context context) {
        try {
            ServiceInfo[] services = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
            if (services != null) {
                for (ServiceInfo service : services) {
                    try {
                        if (GCMBaseIntentService.class.isAssignableFrom(Class.forName(service.name))) {
                            return service.name;
                        }
                    } catch (ClassNotFoundException e) {
                        // not an app class: skip
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Could not get info for package " + context.getPackageName());
        }
        throw new IllegalStateException("No GCMBaseIntentService declared in the manifest");
    }
}
