/*
 * Reports connection updates with a response code and optional message, or disconnection.
 */
package com.renririo.googleplay.purchasing.listeners

interface ConnectionListener {
    fun onConnectionUpdated(responseCode: Int, message: String?)

    fun onDisconnected()
}
