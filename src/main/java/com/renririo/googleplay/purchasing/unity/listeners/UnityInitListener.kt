package com.renririo.googleplay.purchasing.unity.listeners

/**
 * Implemented on the Unity side (AndroidJavaProxy). Told whether the billing connection is up; a
 * disconnect comes as an error with code -1.
 */
interface UnityInitListener {
    fun onInitSuccess()
    fun onInitError(responseCode: Int, message: String?)
}
