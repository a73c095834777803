// Stand-in for the Play Install Referrer library (it asks the Play Store app, which these machines
// lack): the referrer the store recorded for this install.
package com.android.installreferrer.api;

public class ReferrerDetails {
    private final String installReferrer;

    ReferrerDetails(String installReferrer) {
        this.installReferrer = installReferrer;
    }

    public String getInstallReferrer() {
        return installReferrer;
    }
}
