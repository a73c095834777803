/*
 * Connects Unity script calls to a PurchasingManager and sends its billing callbacks back to Unity
 * listeners. It turns Play Billing product and purchase objects into DTOs and passes them on as
 * Gson JSON strings. init must run first. It stores the five Unity listeners, creates the manager,
 * makes this object the manager's listener for every callback, and starts the manager with the
 * Unity activity's application context. Request methods go straight to the manager, and each
 * overridden callback forwards to the one matching Unity listener.
 */
package com.renririo.googleplay.purchasing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.google.gson.Gson
import com.renririo.googleplay.purchasing.listeners.ConnectionListener
import com.renririo.googleplay.purchasing.listeners.ConsumeListener
import com.renririo.googleplay.purchasing.listeners.LifecycleListener
import com.renririo.googleplay.purchasing.listeners.LoadPurchasesListener
import com.renririo.googleplay.purchasing.listeners.SkuDetailsListener
import com.renririo.googleplay.purchasing.listeners.UpdatePurchasesListener
import com.renririo.googleplay.purchasing.unity.dto.PurchaseDto
import com.renririo.googleplay.purchasing.unity.dto.PurchaseListDto
import com.renririo.googleplay.purchasing.unity.dto.SkuDetailsDto
import com.renririo.googleplay.purchasing.unity.dto.SkuDetailsListDto
import com.renririo.googleplay.purchasing.unity.listeners.UnityConsumeListener
import com.renririo.googleplay.purchasing.unity.listeners.UnityInitListener
import com.renririo.googleplay.purchasing.unity.listeners.UnityLoadProductDetailsListener
import com.renririo.googleplay.purchasing.unity.listeners.UnityLoadPurchasesListener
import com.renririo.googleplay.purchasing.unity.listeners.UnityUpdatePurchasesListener
import com.unity3d.player.UnityPlayer

object PurchasingPlugin : ConnectionListener,
    SkuDetailsListener,
    LoadPurchasesListener,
    UpdatePurchasesListener,
    ConsumeListener {
    /**
     * These Unity listeners are lateinit, so any callback that arrives before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var initListener: UnityInitListener
    private lateinit var loadProductDetailsListener: UnityLoadProductDetailsListener
    private lateinit var loadPurchasesListener: UnityLoadPurchasesListener
    private lateinit var updatePurchasesListener: UnityUpdatePurchasesListener
    private lateinit var consumeListener: UnityConsumeListener

    private val gson = Gson()
    /**
     * Assigned only in init, so calling querySkuDetails, queryPurchases, processPurchase or
     * consumePurchase earlier throws because the property is lateinit.
     */
    private lateinit var purchasingManager: PurchasingManager
    private lateinit var lifecycleListener: LifecycleListener

    fun init(
        initListener: UnityInitListener,
        loadProductDetailsListener: UnityLoadProductDetailsListener,
        loadPurchasesListener: UnityLoadPurchasesListener,
        updatePurchasesListener: UnityUpdatePurchasesListener,
        consumeListener: UnityConsumeListener
    ) {
        this.initListener = initListener
        this.loadProductDetailsListener = loadProductDetailsListener
        this.loadPurchasesListener = loadPurchasesListener
        this.updatePurchasesListener = updatePurchasesListener
        this.consumeListener = consumeListener

        // The callbacks are attached before purchasingManager.init runs, so the first connection
        // result already has a receiver.
        purchasingManager = PurchasingManager()
        purchasingManager.connectionListener = this
        purchasingManager.skuDetailsListener = this
        purchasingManager.loadPurchasesListener = this
        purchasingManager.updatePurchasesListener = this
        purchasingManager.consumeListener = this

        // UnityPlayer.currentActivity must be set at this point, and only its application context
        // goes to the manager.
        val context = UnityPlayer.currentActivity.applicationContext
        purchasingManager.init(context)
    }

    /**
     * Every code other than BillingResponseCode.OK is passed on unchanged, with its message, as an
     * init error.
     */
    override fun onConnectionUpdated(responseCode: Int, message: String?) {
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            initListener.onInitError(responseCode, message)
        } else {
            initListener.onInitSuccess()
        }
    }

    /**
     * A lost connection is reported through the init error callback with the fixed code -1 and the
     * text Disconnected, and nothing here reconnects.
     */
    override fun onDisconnected() {
        initListener.onInitError(-1, "Disconnected")
    }

    fun querySkuDetails(skuList: Array<String>) {
        purchasingManager.querySkuDetails(skuList)
    }

    /**
     * The details are mapped in order into one SkuDetailsListDto, so Unity gets a single JSON
     * string. An empty input still produces a wrapper around an empty list, unlike the purchase
     * callbacks, which send an empty string.
     */
    override fun onLoadSkuDetailsSuccess(skuDetailsList: List<ProductDetails>) {
        val list = arrayListOf<SkuDetailsDto>()
        for (skuDetails in skuDetailsList) {
            val dto = createSkuDetailsDto(skuDetails)
            list.add(dto)
        }

        val dto = SkuDetailsListDto(list)
        val jsonData = gson.toJson(dto)
        loadProductDetailsListener.onLoadProductDetailsSuccess(jsonData)
    }

    /**
     * Price data is read only from the one-time offer details. When those are null, price and
     * currency become empty strings and priceAmountMicros becomes 0. Micros are the price times
     * one million, so 0.99 is 990000.
     */
    private fun createSkuDetailsDto(skuDetails: ProductDetails): SkuDetailsDto {
        val oneTimePurchaseOfferDetails = skuDetails.oneTimePurchaseOfferDetails
        val title = skuDetails.title
        val formattedPrice = oneTimePurchaseOfferDetails?.formattedPrice ?: ""
        val productType = skuDetails.productType
        val description = skuDetails.description
        val sku = skuDetails.productId

        val priceCurrencyCode = oneTimePurchaseOfferDetails?.priceCurrencyCode ?: ""
        val priceAmountMicros = oneTimePurchaseOfferDetails?.priceAmountMicros ?: 0L

        return SkuDetailsDto(
            title = title,
            price = formattedPrice,
            type = productType,
            description = description,
            productId = sku,
            priceCurrencyCode = priceCurrencyCode,
            priceAmountMicros = priceAmountMicros
        )
    }

    override fun onLoadSkuDetailsError(responseCode: Int, message: String?) {
        loadProductDetailsListener.onLoadProductDetailsError(responseCode, message)
    }

    fun queryPurchases() {
        purchasingManager.queryPurchases()
    }

    /**
     * A null or empty list is sent as an empty string rather than JSON, so the Unity side must
     * treat "" as no purchases.
     */
    override fun onLoadPurchasesSuccess(purchases: List<Purchase>?) {
        if (purchases.isNullOrEmpty()) {
            loadPurchasesListener.onLoadPurchasesSuccess("")
            return
        }

        val list = arrayListOf<PurchaseDto>()
        for (purchase in purchases) {
            val dto = createPurchaseDto(purchase)
            list.add(dto)
        }

        val dto = PurchaseListDto(list)
        val jsonData = gson.toJson(dto)
        loadPurchasesListener.onLoadPurchasesSuccess(jsonData)
    }

    /**
     * Only products[0] is kept, so the products list must not be empty. Calling toString() on a
     * null orderId gives the text null.
     */
    private fun createPurchaseDto(purchase: Purchase): PurchaseDto {
        return PurchaseDto(
            packageName = purchase.packageName,
            orderId = purchase.orderId.toString(),
            productId = purchase.products[0],
            purchaseTime = purchase.purchaseTime,
            purchaseState = purchase.purchaseState,
            purchaseToken = purchase.purchaseToken,
            signature = purchase.signature,
            originalJson = purchase.originalJson
        )
    }

    override fun onLoadPurchasesError(responseCode: Int, message: String?) {
        loadPurchasesListener.onLoadPurchasesError(responseCode, message)
    }

    /**
     * Passes the live Unity activity itself, whereas init passes its application context.
     */
    fun processPurchase(sku: String) {
        val activity = UnityPlayer.currentActivity
        purchasingManager.processPurchase(sku, activity)
    }

    /**
     * Uses the same mapping and the same empty-string rule as onLoadPurchasesSuccess, but reports
     * to the update listener.
     */
    override fun onUpdatePurchasesSuccess(purchases: List<Purchase>?) {
        if (purchases.isNullOrEmpty()) {
            updatePurchasesListener.onUpdatePurchasesSuccess("")
            return
        }

        val list = arrayListOf<PurchaseDto>()
        for (purchase in purchases) {
            val dto = createPurchaseDto(purchase)
            list.add(dto)
        }

        val dto = PurchaseListDto(list)
        val jsonData = gson.toJson(dto)
        updatePurchasesListener.onUpdatePurchasesSuccess(jsonData)
    }

    override fun onUpdatePurchasesError(responseCode: Int, message: String?) {
        updatePurchasesListener.onUpdatePurchasesError(responseCode, message)
    }

    /**
     * Only the sku is passed on, and any lookup from sku to purchase is left to the manager.
     */
    fun consumePurchase(sku: String) {
        purchasingManager.consumePurchase(sku)
    }

    /**
     * The success callback carries no data, so Unity learns nothing here about which purchase was
     * consumed.
     */
    override fun onConsumeSuccess() {
        consumeListener.onConsumeSuccess()
    }

    override fun onConsumeError(responseCode: Int, message: String?) {
        consumeListener.onConsumeError(responseCode, message)
    }
}
