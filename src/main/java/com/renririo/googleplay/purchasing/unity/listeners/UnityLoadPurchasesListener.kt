package com.renririo.googleplay.purchasing.unity.listeners

/**
 * Implemented on the Unity side (AndroidJavaProxy). Success carries the unacknowledged purchases as
 * JSON {"entries":[...]}, or "" when there are none.
 */
interface UnityLoadPurchasesListener {
    fun onLoadPurchasesSuccess(jsonData: String)
    fun onLoadPurchasesError(responseCode: Int, message: String?)
}
