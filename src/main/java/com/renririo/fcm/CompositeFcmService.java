/*
 * Acts as the app's Firebase messaging service and fans each lifecycle event out to a list of
 * FcmListener objects built from the application's manifest metadata. The list is built once in
 * onCreate. Until then, or when the metadata can't be read, it stays empty and events reach only
 * the base ListenerService. Each listener call is wrapped, so a throwing listener is logged and
 * the rest still run.
 */
package com.renririo.fcm;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.messaging.cpp.ListenerService;

import java.util.ArrayList;
import java.util.List;

public class CompositeFcmService extends ListenerService {

    /**
     * Starts empty so the forwarding loops do nothing if no metadata bundle is found.
     */
    private List<FcmListener> listeners = new ArrayList<FcmListener>();

    public CompositeFcmService() {
        super();
    }

    @Override
    public void onCreate() {
        // The base service is created before the listeners, and each forwarding method likewise
        // calls the base class before any listener.
        super.onCreate();

        initListeners();

        Context context = getApplicationContext();
        for (FcmListener listener: listeners) {
            try {
                listener.onCreate(context);
            } catch (Throwable throwable) {
                Log.d("CompositeFcmService", "Exception in method onCreate for listener " + listener.getClass().getName(), throwable);
            }
        }
        // The count covers every listener, including any whose call threw and was logged above.
        Log.d("CompositeFcmService", "Successfully called onCreate method for " + listeners.size() + " listeners");
    }


    private void initListeners() {
        Bundle bundle = getMetadataBundle();
        if (bundle != null) {
            listeners = FcmListenersCreator.createListenersFromMetadata(bundle);
        }
    }

    /**
     * Returns null on any failure, which leaves the listener list as it was.
     */
    private Bundle getMetadataBundle() {
        try {
            Context context = getApplicationContext();
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData;
        } catch (Throwable throwable) {
            Log.d("CompositeFcmService", "Fail get metadata");
            return null;
        }
    }


    @Override
    public void onNewToken(String newToken) {
        super.onNewToken(newToken);

        for (FcmListener listener: listeners) {
            try {
                listener.onNewToken(this, newToken);
            } catch (Throwable throwable) {
                Log.d("CompositeFcmService", "Exception in method onNewToken for listener " + listener.getClass().getName(), throwable);
            }
        }
        Log.d("CompositeFcmService", "Successfully called onNewToken method for " + listeners.size() + " listeners");
    }

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        for (FcmListener listener: listeners) {
            try {
                listener.onMessageReceived(this, remoteMessage);
            } catch (Throwable throwable) {
                Log.d("CompositeFcmService", "Exception in method onMessageReceived for listener " + listener.getClass().getName(), throwable);
            }
        }
        Log.d("CompositeFcmService", "Successfully called onMessageReceived method for " + listeners.size() + " listeners");
    }

    @Override
    public void onDeletedMessages() {
        // Deleted-message events go to the base class only and are not forwarded to the listeners.
        super.onDeletedMessages();
    }

}
