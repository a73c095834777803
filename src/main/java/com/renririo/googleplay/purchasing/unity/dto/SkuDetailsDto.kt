/*
 * Holds one product's details, keeping the price both as a text price and as a Long
 * priceAmountMicros value.
 */
package com.renririo.googleplay.purchasing.unity.dto

data class SkuDetailsDto(
    val title: String,
    val price: String,
    val type: String,
    val description: String,
    val productId: String,
    val priceCurrencyCode: String,
    val priceAmountMicros: Long
)
