package com.renririo.googleplay.purchasing.listeners

import com.android.billingclient.api.Purchase

/**
 * The success list may be empty or null; only the error path carries a code.
 */
interface LoadPurchasesListener {
    fun onLoadPurchasesSuccess(purchases: List<Purchase>?)
    fun onLoadPurchasesError(responseCode: Int, message: String?)
}
