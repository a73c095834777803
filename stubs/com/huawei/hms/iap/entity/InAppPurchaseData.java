// Stand-in for HMS IAP's purchase data, read from its JSON (HMS Core and AppGallery's payment service are absent here).
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {
    private final String productId;
    private final String purchaseToken;
    private final int purchaseState;

    public InAppPurchaseData(String purchaseData) throws JSONException {
        JSONObject json = new JSONObject(purchaseData);
        productId = json.optString("productId");
        purchaseToken = json.optString("purchaseToken");
        // No state given: not a known state, so not a paid purchase.
        purchaseState = json.optInt("purchaseState", -1);
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
