package com.renririo.deviceinfo;

import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Delivers results to Unity's callbacks. A missing callback is skipped, and a throw from Unity's
 * side is logged so it does not end the calling thread.
 */
public class UnityCallbackExtensions {

    private static final String TAG = "DeviceInfoPlugin";

    public static void InvokeSuccess(AdvertisingIdInfoCallback callback, AdvertisingIdClient.Info info) {
        if (callback == null) return;
        try {
            callback.OnSuccess(info.getId(), info.isLimitAdTrackingEnabled());
        } catch (Exception exception) {
            Log.e(TAG, "Advertising id callback failed", exception);
        }
    }

    public static void InvokeError(AdvertisingIdInfoCallback callback, String error) {
        if (callback == null) return;
        try {
            callback.OnError(error);
        } catch (Exception exception) {
            Log.e(TAG, "Advertising id error callback failed", exception);
        }
    }

    public static void InvokeSuccess(UnityCallback callback, String result) {
        if (callback == null) return;
        try {
            callback.OnSuccess(result);
        } catch (Exception exception) {
            Log.e(TAG, "Callback failed", exception);
        }
    }

    public static void InvokeError(UnityCallback callback, String error) {
        if (callback == null) return;
        try {
            callback.OnError(error);
        } catch (Exception exception) {
            Log.e(TAG, "Error callback failed", exception);
        }
    }
}
