package com.renririo.googleplay.purchasing.listeners

/**
 * Activity lifecycle events for the purchasing plug-in. PurchasingPlugin holds one but calls nothing
 * on it yet, so it has no methods.
 */
interface LifecycleListener
