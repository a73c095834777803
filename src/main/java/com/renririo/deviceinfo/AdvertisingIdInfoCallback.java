package com.renririo.deviceinfo;

/**
 * Implemented on Unity's side (AndroidJavaProxy). Receives the advertising id lookup of
 * DeviceInfoPlugin.GetAdvertisingIdInfo: the id and whether limit-ad-tracking is on, or an error text.
 */
public interface AdvertisingIdInfoCallback {

    void OnSuccess(String advertisingId, boolean isLimitAdTrackingEnabled);

    void OnError(String error);
}
