package com.renririo.fcm;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the listeners named in the manifest metadata: each entry whose value is the FcmListener
 * interface name has a listener class name as its key. Other entries are ignored; a class that
 * cannot be created is logged and skipped.
 */
public class FcmListenersCreator {
    private static final String TAG = "FcmListenersCreator";

    public static List<FcmListener> createListenersFromMetadata(Bundle metadata) {
        List<FcmListener> listeners = new ArrayList<FcmListener>();
        for (String key : metadata.keySet()) {
            if (!FcmListener.class.getName().equals(metadata.get(key))) {
                continue;
            }

            try {
                Class<?> clazz = Class.forName(key);
                listeners.add((FcmListener) clazz.newInstance());
                Log.i(TAG, "created listener: " + key);
            } catch (Exception e) {
                Log.e(TAG, "listener creation failed for: " + key, e);
            }
        }
        return listeners;
    }
}
