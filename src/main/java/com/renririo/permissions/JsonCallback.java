package com.renririo.permissions;

/**
 * Implemented on Unity's side (AndroidJavaProxy). Receives the permission results as JSON:
 * [{"Id":"android.permission.CAMERA","Allowed":true}, ...].
 */
public interface JsonCallback
{
    void Call(String json);
}
