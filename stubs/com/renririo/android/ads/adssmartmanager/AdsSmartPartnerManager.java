// Stand-in for the maker's ads partner library (an ad service, not part of this repository): the
// partner manager AdsManager drives. Besides what AdsPartnerManager keeps, it keeps the installer
// (store) package it detects for the app.
package com.renririo.android.ads.adssmartmanager;

import android.app.Activity;

import com.renririo.android.ads.AdsPartnerManager;

public class AdsSmartPartnerManager extends AdsPartnerManager {
    public boolean installersDetected;
    /** Package of the store that installed the app; null when installed from elsewhere. */
    public String installerPackage;

    public void DetectInstallers(Activity activity) {
        this.activity = activity;
        installerPackage = activity.getPackageManager().getInstallerPackageName(activity.getPackageName());
        installersDetected = true;
    }
}
