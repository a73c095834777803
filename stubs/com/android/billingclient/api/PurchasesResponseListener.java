// Stand-in for Play Billing's PurchasesResponseListener (the Play Store app that billing talks to is absent here).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
