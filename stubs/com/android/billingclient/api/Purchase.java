// Stand-in for Play Billing's Purchase (the Play Store app that billing talks to is absent here):
// one purchase the store knows of; originalJson is made from its fields and signed with the
// stand-in store's key (BillingClient.STORE_KEY).
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
    private final String packageName;
    private final String orderId;
    private final List<String> products;
    private final long purchaseTime;
    private final int purchaseState;
    private final String purchaseToken;
    private final boolean acknowledged;
    private final String signature;
    private final String originalJson;

    /**
     * This constructor takes the fields and makes originalJson and its signature from them. Play
     * Billing's public constructor instead takes the JSON and signature, and throws JSONException
     * where this one wraps the failure in IllegalArgumentException.
     */
    public Purchase(String packageName, String orderId, List<String> products, long purchaseTime,
                    int purchaseState, String purchaseToken, boolean acknowledged) {
        this.packageName = packageName;
        this.orderId = orderId;
        this.products = new ArrayList<>(products);
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
        this.acknowledged = acknowledged;
        try {
            originalJson = new JSONObject()
                    .put("orderId", orderId)
                    .put("packageName", packageName)
                    .put("productIds", new JSONArray(products))
                    .put("purchaseTime", purchaseTime)
                    .put("purchaseState", purchaseState)
                    .put("purchaseToken", purchaseToken)
                    .put("acknowledged", acknowledged)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        signature = BillingClient.sign(originalJson);
    }

    public String getPackageName() {
        return packageName;
    }

    public String getOrderId() {
        return orderId;
    }

    public List<String> getProducts() {
        return products;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getSignature() {
        return signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    /**
     * Play Billing also defines UNSPECIFIED_STATE as 0, which this stub lacks.
     */
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }
}
