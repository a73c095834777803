package com.renririo.deviceinfo;

/**
 * Implemented on Unity's side (AndroidJavaProxy). Receives a string result, or an error text.
 */
public interface UnityCallback {

    void OnSuccess(String result);

    void OnError(String error);
}
