// Stand-in for Play Billing's ConsumeResponseListener (the Play Store app that billing talks to is absent here).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
