package com.renririo.googleplay.purchasing.unity.listeners

/**
 * Implemented on the Unity side (AndroidJavaProxy). Success carries no data; errors pass a code and
 * a message.
 */
interface UnityConsumeListener {
    fun onConsumeSuccess()
    fun onConsumeError(responseCode: Int, message: String?)
}
