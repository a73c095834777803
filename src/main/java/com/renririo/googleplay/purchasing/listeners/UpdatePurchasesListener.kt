/*
 * Receives updated purchases, where the list may be null, or an error with a response code and
 * optional message.
 */
package com.renririo.googleplay.purchasing.listeners

import com.android.billingclient.api.Purchase

interface UpdatePurchasesListener {
    fun onUpdatePurchasesSuccess(purchases: List<Purchase>?)
    fun onUpdatePurchasesError(responseCode: Int, message: String?)
}
