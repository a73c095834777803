package com.renririo.deviceinfo;

/**
 * Implemented on Unity's side (AndroidJavaProxy). Receives the app set id's scope and id.
 */
public interface AppSetIdInfoCallback {

    void OnSuccess(int scope, String id);
}
