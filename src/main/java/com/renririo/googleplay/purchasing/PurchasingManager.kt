/*
 * Wraps a Play Billing client for one-time (INAPP) products and passes each asynchronous result to
 * optional listener properties. init must run first: it builds the client with this object as the
 * purchase listener and starts connecting. Failed or lost connections are retried on the main
 * looper after a backoff delay, and the delay is reset once a retried connection succeeds.
 * querySkuDetails fills a product-details map that processPurchase needs before it can launch a
 * purchase flow. Purchased but unacknowledged purchases from queries or purchase updates go into a
 * cache that consumePurchase searches by product id, and a successful consume removes them by
 * token.
 */
package com.renririo.googleplay.purchasing

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryPurchasesAsync
import com.renririo.googleplay.purchasing.listeners.ConnectionListener
import com.renririo.googleplay.purchasing.listeners.ConsumeListener
import com.renririo.googleplay.purchasing.listeners.LoadPurchasesListener
import com.renririo.googleplay.purchasing.listeners.SkuDetailsListener
import com.renririo.googleplay.purchasing.listeners.UpdatePurchasesListener

/**
 * One instance is the callback for every billing call, so all responses arrive here. A listener
 * left null drops its results without any other signal.
 */
class PurchasingManager : PurchasesUpdatedListener,
    BillingClientStateListener,
    ProductDetailsResponseListener,
    PurchasesResponseListener,
    ConsumeResponseListener {

    /**
     * Set only by init; calling any billing method before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var billingClient: BillingClient
    /**
     * Holds purchased, unacknowledged purchases, kept unique by orderId, and removed by purchase
     * token after a consume or when a query reports them acknowledged.
     */
    private val purchasesCache = mutableListOf<Purchase>()
    /**
     * Keyed by productId; a later details response overwrites the entry for the same id.
     */
    private val skuDetailsCache = hashMapOf<String, ProductDetails>()
    /**
     * Set when a billing flow launches and cleared when onPurchasesUpdated arrives, whatever its
     * result.
     */
    private var processingPurchase = false
    private var processingPurchaseSku = ""
    var connectionListener: ConnectionListener? = null
    var loadPurchasesListener: LoadPurchasesListener? = null
    var skuDetailsListener: SkuDetailsListener? = null
    var updatePurchasesListener: UpdatePurchasesListener? = null
    var consumeListener: ConsumeListener? = null

    /**
     * Builds the client with pending purchases enabled and this object as the purchase listener,
     * then connects at once.
     */
    fun init(context: Context) {
        billingClient = BillingClient.newBuilder(context)
            .enablePendingPurchases()
            .setListener(this)
            .build()
        startConnect()
    }

    private fun startConnect() {
        // Does nothing when the client is already ready, so repeated calls do not start a second
        // connection.
        if (!billingClient.isReady) {
            billingClient.startConnection(this)
        }
    }
    
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        connectionListener?.onConnectionUpdated(billingResult.responseCode, billingResult.debugMessage)

        // Only the three service errors schedule a retry; any other failure code is reported to
        // the listener and nothing more happens.
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
            BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> startReconnect()
            BillingClient.BillingResponseCode.OK -> onConnected()
        }
    }

    private fun onConnected() {
        // processReconnect is set only by startReconnect, so the backoff is reset only after a
        // connection that followed a retry.
        if (processReconnect) {
            processReconnect = false
            exponentialBackoff.reset()
        }
    }

    /**
     * True from the moment a retry is posted until it runs, so at most one retry is pending at a
     * time.
     */
    private var waitReconnect = false
    private var processReconnect = false
    /**
     * Retries are posted to the main looper, so startConnect runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val exponentialBackoff = ExponentialBackoff()
    private val connectionRunnable = Runnable { processReconnect() }

    // Schedules a single reconnect attempt with an exponentially growing delay.
    private fun startReconnect() {
        // A disconnect and a failed setup can both call this; the second call returns without
        // posting another retry.
        if (waitReconnect) return

        waitReconnect = true
        processReconnect = true
        handler.postDelayed(connectionRunnable, exponentialBackoff.nextBackoffMillis())
    }

    private fun processReconnect() {
        // Cleared before connecting so that a failure of this attempt can schedule the next,
        // longer-delayed retry.
        waitReconnect = false
        startConnect()
    }

    override fun onBillingServiceDisconnected() {
        connectionListener?.onDisconnected()
        startReconnect()
    }

    /**
     * Every id in the array is requested as an INAPP product in a single query.
     */
    fun querySkuDetails(skuList: Array<String>) {
        val params = QueryProductDetailsParams
            .newBuilder()
            .setProductList(
                skuList.map {
                    QueryProductDetailsParams.Product
                        .newBuilder()
                        .setProductId(it)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
                }
            )

        billingClient.queryProductDetailsAsync(params.build(), this)
    }

    override fun onProductDetailsResponse(
        billingResult: BillingResult,
        skuDetailsList: MutableList<ProductDetails>
    ) {
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            skuDetailsListener?.onLoadSkuDetailsError(billingResult.responseCode, billingResult.debugMessage)
            return
        }

        // Uses the same local code, -100, as the other errors this class creates itself.
        if (skuDetailsList.isEmpty()) {
            skuDetailsListener?.onLoadSkuDetailsError(-100, "Receive empty sku details")
            return
        }

        // Only successful, non-empty responses reach the cache, so processPurchase can find these
        // ids afterwards.
        skuDetailsList.forEach { skuDetail ->
            skuDetailsCache[skuDetail.productId] = skuDetail
        }

        skuDetailsListener?.onLoadSkuDetailsSuccess(skuDetailsList)
    }

    fun queryPurchases() {
        val params = QueryPurchasesParams
            .newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
        billingClient.queryPurchasesAsync(params.build(), this)
    }

    // Pending purchases are consumed, unacknowledged ones are cached and reported,
    // acknowledged ones are dropped from the cache.
    override fun onQueryPurchasesResponse(
        billingResult: BillingResult,
        purchasesList: List<Purchase>
    ) {
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            loadPurchasesListener?.onLoadPurchasesError(billingResult.responseCode, billingResult.debugMessage)
            return
        }

        if (purchasesList.isEmpty()) {
            loadPurchasesListener?.onLoadPurchasesSuccess(null)
            return
        }

        val newPurchases = mutableListOf<Purchase>()
        // The returned list can include purchases that were cached earlier. Example: A is
        // purchased, unacknowledged and already cached; B is purchased and acknowledged. B is
        // removed from the cache, and the listener receives [A].
        purchasesList.forEach { purchase ->
            if (purchase.purchaseState == Purchase.PurchaseState.PENDING) consume(purchase)

            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged) {
                // orderId is the duplicate check, so querying twice does not add the same purchase
                // twice.
                if (purchasesCache.none { it.orderId == purchase.orderId }) {
                    purchasesCache += purchase
                }

                newPurchases += purchase
            } else if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && purchase.isAcknowledged) {
                removePurchaseFromCache(purchase.purchaseToken)
            }
        }

        loadPurchasesListener?.onLoadPurchasesSuccess(newPurchases)
    }

    private fun removePurchaseFromCache(purchaseToken: String) {
        // Removes only the first purchase with a matching token; no match leaves the cache
        // unchanged.
        val index = purchasesCache.indexOfFirst { it.purchaseToken == purchaseToken }
        if (index != -1) purchasesCache.removeAt(index)
    }

    fun processPurchase(
        sku: String,
        activity: Activity
    ) {
        // Works only after querySkuDetails has returned details for this sku; otherwise the error
        // goes to updatePurchasesListener.
        val skuDetails = skuDetailsCache[sku]
        if (skuDetails == null) {
            updatePurchasesListener?.onUpdatePurchasesError(-100, "Not found sku details for: $sku")
            return
        }

        launchBillingFlow(skuDetails, activity)
    }

    private fun launchBillingFlow(
        skuDetails: ProductDetails,
        activity: Activity
    ) {
        processingPurchase = true
        processingPurchaseSku = skuDetails.productId
        val productDetailsParamsList = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(skuDetails)
                .build()
        )

        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build()
        // The result of the flow arrives later in onPurchasesUpdated, not from this call.
        billingClient.launchBillingFlow(activity, billingFlowParams)
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        processingPurchase = false
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            updatePurchasesListener?.onUpdatePurchasesError(billingResult.responseCode, billingResult.debugMessage)
            return
        }

        // A null or empty list counts as success and is reported to the listener as null.
        if (purchases.isNullOrEmpty()) {
            Log.d("Purchasing", "Receive empty updated purchases list")
            updatePurchasesListener?.onUpdatePurchasesSuccess(null)
            return
        }

        val updatePurchases = mutableListOf<Purchase>()
        // Pending or already acknowledged purchases are left out, so a flow that ends in a pending
        // purchase reports an empty list.
        purchases.forEach { purchase ->
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged) {
                if (purchasesCache.none { it.orderId == purchase.orderId }) purchasesCache += purchase
                updatePurchases += purchase
            }
        }

        updatePurchasesListener?.onUpdatePurchasesSuccess(updatePurchases)
    }

    fun consumePurchase(sku: String) {
        // Takes the first cached purchase whose product list contains the sku; the cache only has
        // entries added by queries or purchase updates.
        val purchase = purchasesCache.firstOrNull { sku in it.products }
        if (purchase == null) {
            consumeListener?.onConsumeError(-100, "Not found purchase with sku: $sku")
            return
        }

        consume(purchase)
    }

    private fun consume(purchase: Purchase) {
        val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        // The response comes back in onConsumeResponse with this purchase's token.
        billingClient.consumeAsync(consumeParams, this)
    }

    override fun onConsumeResponse(
        billingResult: BillingResult,
        purchaseToken: String
    ) {
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            consumeListener?.onConsumeError(billingResult.responseCode, billingResult.debugMessage)
            return
        }

        // The cache entry is dropped only after the consume succeeds; on failure it stays, so the
        // consume can be retried.
        removePurchaseFromCache(purchaseToken)
        consumeListener?.onConsumeSuccess()
    }

    /**
     * Suspending version of the purchase query that only adds to the cache. It returns without any
     * report on an error or an empty list, and it never removes entries.
     */
    private suspend fun updatePurchaseCache() {
        val params = QueryPurchasesParams
            .newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build()
        val response = billingClient.queryPurchasesAsync(params)

        if (response.billingResult.responseCode != BillingClient.BillingResponseCode.OK) return

        val purchases = response.purchasesList
        if (purchases.isEmpty()) return

        purchases.forEach purchases@{ purchase ->
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged) {
                // return@purchases moves on to the next purchase, like continue, so the cache
                // stays unique by orderId.
                if (purchasesCache.any { it.orderId == purchase.orderId }) return@purchases

                purchasesCache += purchase
            }
        }
    }

}
