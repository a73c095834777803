/*
 * Wraps SkuDetailsDto items in one object, under a mutable entries list.
 */
package com.renririo.googleplay.purchasing.unity.dto

data class SkuDetailsListDto(
    val entries: ArrayList<SkuDetailsDto>
)
