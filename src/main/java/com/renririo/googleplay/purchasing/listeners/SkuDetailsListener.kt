/*
 * Receives loaded ProductDetails; unlike the purchase listeners, the success list here is
 * non-null, and errors carry a response code.
 */
package com.renririo.googleplay.purchasing.listeners

import com.android.billingclient.api.ProductDetails

interface SkuDetailsListener {
    fun onLoadSkuDetailsSuccess(skuDetailsList: List<ProductDetails>)
    fun onLoadSkuDetailsError(responseCode: Int, message: String?)
}
