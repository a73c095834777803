// Stand-in for the Play Install Referrer library (it asks the Play Store app, which these machines
// lack): hears how a connection to the store's referrer service went.
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
