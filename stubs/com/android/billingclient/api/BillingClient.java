// Stand-in for Play Billing's BillingClient (the Play Store app that billing talks to is absent
// here). It plays the store: setup answers setupResponseCode (OK unless a test sets another);
// product details come from the catalogue the caller fills, an unknown id gives none; a billing
// flow is unpaid (USER_CANCELED) unless a test's own call set nextPurchaseGoesThrough, then the
// product is bought, unacknowledged, and owned; owned purchases are the ones in owned; consuming
// removes one by token (ITEM_NOT_OWNED for an unknown token). Every purchase is signed with the
// stand-in store's own key (STORE_KEY) as the store signs with its.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class BillingClient {
    public static final List<ProductDetails> catalogue = Collections.synchronizedList(new ArrayList<ProductDetails>());
    public static final List<Purchase> owned = Collections.synchronizedList(new ArrayList<Purchase>());
    /** Every client built, oldest first. */
    public static final List<BillingClient> clients = Collections.synchronizedList(new ArrayList<BillingClient>());
    public static volatile int setupResponseCode = BillingResponseCode.OK;
    /** Set by a test's own call: the next billing flow is paid for (then it is unset). */
    public static volatile boolean nextPurchaseGoesThrough;
    public static final KeyPair STORE_KEY = newKeyPair();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private BillingClientStateListener stateListener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        stateListener = listener;
        int code = setupResponseCode;
        ready = code == BillingResponseCode.OK;
        listener.onBillingSetupFinished(new BillingResult(code, ready ? "" : "Billing setup failed with code " + code));
    }

    /** The store's service goes away: every connected client loses its connection and is told. */
    public static void disconnect() {
        for (BillingClient client : new ArrayList<>(clients)) {
            if (client.ready) {
                client.ready = false;
                client.stateListener.onBillingServiceDisconnected();
            }
        }
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        synchronized (catalogue) {
            for (QueryProductDetailsParams.Product product : params.productList) {
                for (ProductDetails details : catalogue) {
                    if (details.getProductId().equals(product.productId) && details.getProductType().equals(product.productType)) {
                        found.add(details);
                    }
                }
            }
        }
        listener.onProductDetailsResponse(result(), found);
    }

    /** This store sells one-time products only, so every owned purchase is of the type asked for. */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> purchases;
        synchronized (owned) {
            purchases = new ArrayList<>(owned);
        }
        listener.onQueryPurchasesResponse(result(), ready ? purchases : new ArrayList<Purchase>());
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = result();
        if (result.getResponseCode() != BillingResponseCode.OK) return result;
        if (!nextPurchaseGoesThrough) {
            purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null);
            return result;
        }
        nextPurchaseGoesThrough = false;
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        String orderId = String.format("GPA.%04d-%04d-%04d-%05d", RANDOM.nextInt(10000), RANDOM.nextInt(10000),
                RANDOM.nextInt(10000), RANDOM.nextInt(100000));
        Purchase purchase = new Purchase(activity.getPackageName(), orderId, Collections.singletonList(details.getProductId()),
                System.currentTimeMillis(), Purchase.PurchaseState.PURCHASED, UUID.randomUUID().toString(), false);
        owned.add(purchase);
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        purchasesUpdatedListener.onPurchasesUpdated(result, purchases);
        return result;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        BillingResult result = result();
        if (result.getResponseCode() == BillingResponseCode.OK) {
            Purchase consumed = null;
            synchronized (owned) {
                for (Purchase purchase : owned) {
                    if (purchase.getPurchaseToken().equals(params.purchaseToken)) consumed = purchase;
                }
                owned.remove(consumed);
            }
            if (consumed == null) result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        }
        listener.onConsumeResponse(result, params.purchaseToken);
    }

    private BillingResult result() {
        return ready ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected");
    }

    private static final Random RANDOM = new Random();

    private static KeyPair newKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Base64 of the SHA1withRSA signature of data by STORE_KEY. */
    static String sign(String data) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(STORE_KEY.getPrivate());
            signature.update(data.getBytes("UTF-8"));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            BillingClient client = new BillingClient(listener);
            clients.add(client);
            return client;
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";

        private ProductType() {
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }
}
