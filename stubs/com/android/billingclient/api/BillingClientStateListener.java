// Stand-in for Play Billing's BillingClientStateListener (the Play Store app that billing talks to is absent here).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
