/*
 * Holds one purchase's fields as an immutable value, including its token, its signature and the
 * raw JSON string, so they can be passed on as a single object.
 */
package com.renririo.googleplay.purchasing.unity.dto

data class PurchaseDto(
    val packageName: String,
    val orderId: String,
    val productId: String,
    val purchaseTime: Long,
    val purchaseState: Int,
    val purchaseToken: String,
    val signature: String,
    val originalJson: String
)
