/*
 * Drives the Google Play purchasing singleton against a fake BillingClient whose static catalogue,
 * owned purchases and response switches are reset before each test. Every plugin result comes back
 * through the recording Unity class as one string, so each test asserts on the last entries of
 * that list. The fake store cancels purchases unless nextPurchaseGoesThrough is set. Reconnect
 * delays run on the Robolectric main looper and only fire when the tests advance its clock.
 */
package com.renririo.googleplay.purchasing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.renririo.googleplay.purchasing.unity.listeners.UnityConsumeListener;
import com.renririo.googleplay.purchasing.unity.listeners.UnityInitListener;
import com.renririo.googleplay.purchasing.unity.listeners.UnityLoadProductDetailsListener;
import com.renririo.googleplay.purchasing.unity.listeners.UnityLoadPurchasesListener;
import com.renririo.googleplay.purchasing.unity.listeners.UnityUpdatePurchasesListener;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchasingPluginTest {
    /**
     * All of the Unity callbacks append to this one list in call order, so indexes and last() show
     * the order of the results.
     */
    private final List<String> unity = new ArrayList<>();
    /**
     * The plugin is a shared singleton that keeps its state across tests, which is why setUp
     * resets the fake store.
     */
    private final PurchasingPlugin plugin = PurchasingPlugin.INSTANCE;

    /** Plays Unity's C# side: records each callback as "name args". */
    private class Unity implements UnityInitListener, UnityLoadProductDetailsListener, UnityLoadPurchasesListener,
            UnityUpdatePurchasesListener, UnityConsumeListener {
        public void onInitSuccess() { unity.add("initSuccess"); }
        public void onInitError(int code, String message) { unity.add("initError " + code + " " + message); }
        public void onLoadProductDetailsSuccess(String json) { unity.add("details " + json); }
        public void onLoadProductDetailsError(int code, String message) { unity.add("detailsError " + code + " " + message); }
        public void onLoadPurchasesSuccess(String json) { unity.add("purchases " + json); }
        public void onLoadPurchasesError(int code, String message) { unity.add("purchasesError " + code + " " + message); }
        public void onUpdatePurchasesSuccess(String json) { unity.add("updated " + json); }
        public void onUpdatePurchasesError(int code, String message) { unity.add("updateError " + code + " " + message); }
        public void onConsumeSuccess() { unity.add("consumed"); }
        public void onConsumeError(int code, String message) { unity.add("consumeError " + code + " " + message); }
    }

    @Before
    public void setUp() {
        BillingClient.catalogue.clear();
        BillingClient.owned.clear();
        BillingClient.clients.clear();
        BillingClient.setupResponseCode = BillingClient.BillingResponseCode.OK;
        BillingClient.nextPurchaseGoesThrough = false;
        // Builds a Unity player activity for the plugin to work against.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    private void init() {
        Unity u = new Unity();
        plugin.init(u, u, u, u, u);
    }

    private String last() {
        return unity.get(unity.size() - 1);
    }

    /**
     * Advances the paused main looper's clock and runs only the delayed tasks that fall due within
     * that time, such as scheduled reconnects.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void initReportsSetupAndReconnectsWithDoublingBackoff() {
        BillingClient.setupResponseCode = BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE;
        init();
        assertEquals(Arrays.asList("initError 2 Billing setup failed with code 2"), unity);
        // The first retry fires after 1000 ms and fails again, so a second error is recorded.
        idle(1000);
        assertEquals(2, unity.size());
        BillingClient.setupResponseCode = BillingClient.BillingResponseCode.OK;
        // The next delay has doubled to 2000 ms, so after 1999 ms nothing has run yet and the last
        // ms below triggers the successful retry.
        idle(1999);
        assertEquals(2, unity.size());
        idle(1);
        assertEquals("initSuccess", last());

        // A disconnect is an init error; the backoff was reset by the successful reconnect.
        BillingClient.disconnect();
        assertEquals("initError -1 Disconnected", last());
        idle(1000);
        assertEquals("initSuccess", last());
        // The five entries are initError, initError, initSuccess, the disconnect error, and
        // initSuccess after a reconnect of only 1000 ms.
        assertEquals(5, unity.size());
    }

    @Test
    public void querySkuDetailsSendsCatalogueEntriesAsJson() {
        BillingClient.catalogue.add(new ProductDetails("coins", "inapp", "Coins", "A pile",
                new ProductDetails.OneTimePurchaseOfferDetails("$0.99", 990000, "USD")));
        BillingClient.catalogue.add(new ProductDetails("gift", "inapp", "Gift", "Free", null));
        init();
        // The unknown sku is left out of the result.
        plugin.querySkuDetails(new String[] {"coins", "gift", "unknown"});
        // Gift has no one-time offer, so its price and currency come out as empty strings and its
        // micros as 0.
        assertEquals("details {\"entries\":["
                + "{\"title\":\"Coins\",\"price\":\"$0.99\",\"type\":\"inapp\",\"description\":\"A pile\","
                + "\"productId\":\"coins\",\"priceCurrencyCode\":\"USD\",\"priceAmountMicros\":990000},"
                + "{\"title\":\"Gift\",\"price\":\"\",\"type\":\"inapp\",\"description\":\"Free\","
                + "\"productId\":\"gift\",\"priceCurrencyCode\":\"\",\"priceAmountMicros\":0}]}", last());
        plugin.querySkuDetails(new String[] {"unknown"});
        // When none of the requested skus are in the catalogue, the result is error -100 rather
        // than an empty entries list.
        assertEquals("detailsError -100 Receive empty sku details", last());
    }

    @Test
    public void processPurchaseNeedsLoadedSkuAndPaysOnlyWhenSet() throws Exception {
        BillingClient.catalogue.add(new ProductDetails("coins", "inapp", "Coins", "A pile", null));
        init();
        plugin.processPurchase("coins");
        // A purchase needs details already cached by querySkuDetails, and without them it fails
        // with -100.
        assertEquals("updateError -100 Not found sku details for: coins", last());
        plugin.querySkuDetails(new String[] {"coins"});
        plugin.processPurchase("coins");
        // The fake store answers with code 1 (user canceled) unless nextPurchaseGoesThrough is
        // set, and it adds nothing to owned.
        assertEquals("updateError 1 User canceled", last());
        assertEquals(0, BillingClient.owned.size());

        BillingClient.nextPurchaseGoesThrough = true;
        plugin.processPurchase("coins");
        Purchase bought = BillingClient.owned.get(0);
        // Strips the callback name so the remaining JSON can be parsed, then takes the single
        // bought entry.
        JSONObject entry = new JSONObject(last().substring("updated ".length())).getJSONArray("entries").getJSONObject(0);
        assertEquals("coins", entry.getString("productId"));
        assertEquals(bought.getPurchaseToken(), entry.getString("purchaseToken"));
        assertEquals(bought.getSignature(), entry.getString("signature"));

        plugin.consumePurchase("coins");
        assertEquals("consumed", last());
        // Consuming by sku removes the purchase from the store, and the second attempt fails with
        // -100 because the plugin no longer holds a purchase for that sku.
        assertEquals(0, BillingClient.owned.size());
        plugin.consumePurchase("coins");
        assertEquals("consumeError -100 Not found purchase with sku: coins", last());
    }

    /**
     * Adds a purchase to the fake store with order id "GPA."+sku and token "token-"+sku, so the
     * entries can be matched back to their sku.
     */
    private static Purchase owned(String sku, int state, boolean acknowledged) {
        Purchase purchase = new Purchase("com.renririo.infinityslots", "GPA." + sku, Arrays.asList(sku), 1L, state,
                "token-" + sku, acknowledged);
        BillingClient.owned.add(purchase);
        return purchase;
    }

    @Test
    public void queryPurchasesReportsUnacknowledgedConsumesPendingAndKeepsThemForConsume() throws Exception {
        Purchase fresh = owned("coins", Purchase.PurchaseState.PURCHASED, false);
        owned("pending", Purchase.PurchaseState.PENDING, false);
        Purchase done = owned("done", Purchase.PurchaseState.PURCHASED, true);
        init();
        plugin.queryPurchases();
        // Index 0 is initSuccess, so the pending purchase is consumed before the purchase list is
        // sent, and it is gone from owned.
        assertEquals("consumed", unity.get(1));
        assertEquals(Arrays.asList(fresh, done), BillingClient.owned);
        JSONObject list = new JSONObject(last().substring("purchases ".length()));
        // Of the two purchased items, only the unacknowledged one is reported.
        assertEquals(1, list.getJSONArray("entries").length());
        JSONObject entry = list.getJSONArray("entries").getJSONObject(0);
        assertEquals("GPA.coins", entry.getString("orderId"));
        assertEquals(fresh.getOriginalJson(), entry.getString("originalJson"));

        // The purchase is cached: consuming it by sku reaches the store, which no longer owns it here.
        BillingClient.owned.clear();
        plugin.consumePurchase("coins");
        // Code 8 comes from the store itself, which shows the plugin sent the cached purchase
        // there instead of failing locally with -100.
        assertEquals("consumeError 8 Item not owned", last());
        plugin.queryPurchases();
        // With nothing owned, the success callback carries an empty string rather than a JSON
        // object.
        assertEquals("purchases ", last());
    }
}
