/*
 * Wraps PurchaseDto items in one object, under a mutable entries list.
 */
package com.renririo.googleplay.purchasing.unity.dto

data class PurchaseListDto(
    val entries: ArrayList<PurchaseDto>
)
