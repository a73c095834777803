package com.renririo.googleplay.purchasing.unity.listeners

/**
 * Implemented on the Unity side (AndroidJavaProxy). Success carries the purchases a billing flow
 * made as JSON {"entries":[...]}, or "" when there are none.
 */
interface UnityUpdatePurchasesListener {
    fun onUpdatePurchasesSuccess(jsonData: String)
    fun onUpdatePurchasesError(responseCode: Int, message: String?)
}
