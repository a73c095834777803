// Stand-in for Play Billing's ProductDetailsResponseListener (the Play Store app that billing talks to is absent here).
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
