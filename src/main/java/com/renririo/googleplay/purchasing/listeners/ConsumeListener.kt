/*
 * Reports that a consume succeeded, or that it failed with a response code and optional message.
 */
package com.renririo.googleplay.purchasing.listeners

interface ConsumeListener {
    fun onConsumeSuccess()
    fun onConsumeError(responseCode: Int, message: String?)
}
