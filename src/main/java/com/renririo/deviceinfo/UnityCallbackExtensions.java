/*
 * Static helpers that call Unity's callback interfaces, one overload per callback type. The
 * AdvertisingIdClient.Info overload unpacks the id and the limit-ad-tracking flag into the
 * two-argument OnSuccess.
 */
package com.renririo.deviceinfo;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Delivers results to Unity's callbacks.
 */
public class UnityCallbackExtensions {

    public static void InvokeSuccess(AdvertisingIdInfoCallback callback, AdvertisingIdClient.Info info) {
        callback.OnSuccess(info.getId(), info.isLimitAdTrackingEnabled());
    }

    public static void InvokeError(AdvertisingIdInfoCallback callback, String error) {
        callback.OnError(error);
    }

    public static void InvokeSuccess(UnityCallback callback, String result) {
        callback.OnSuccess(result);
    }

    public static void InvokeError(UnityCallback callback, String error) {
        callback.OnError(error);
    }
}
