package com.renririo.googleplay.purchasing.unity.listeners

/**
 * Implemented on the Unity side (AndroidJavaProxy). Success carries the product details as JSON
 * {"entries":[...]}.
 */
interface UnityLoadProductDetailsListener {
    fun onLoadProductDetailsSuccess(jsonData: String)
    fun onLoadProductDetailsError(responseCode: Int, message: String?)
}
