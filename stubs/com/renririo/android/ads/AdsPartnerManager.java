// Stand-in for the maker's ads partner library (an ad service, not part of this repository):
// keeps the partners it is told to install or mark installed, the stores it is told about, and
// the lifecycle calls it gets, so a run can see them.
package com.renririo.android.ads;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdsPartnerManager {
    /** Installed partner name -> its parameters (empty when none were given). */
    public final Map<String, Map<String, Object>> installedPartners = new LinkedHashMap<String, Map<String, Object>>();
    /** Partners marked as already installed. */
    public final List<String> markedInstalled = new ArrayList<String>();
    /** Stores whose partners were all installed / all marked installed. */
    public final List<String> storesInstalled = new ArrayList<String>();
    public final List<String> storesMarkedInstalled = new ArrayList<String>();
    /** Lifecycle calls, oldest first: "OnCreate", "OnStart", ... */
    public final List<String> lifecycle = new ArrayList<String>();
    /** The activity the last install was given. */
    public Activity activity;
    /** An ad shown over the game; back closes it. */
    public boolean adOnScreen;

    public void InstallPartner(String name, Activity activity) {
        InstallPartner(name, activity, new LinkedHashMap<String, Object>());
    }

    public void InstallPartner(String name, Activity activity, Map<String, Object> params) {
        this.activity = activity;
        installedPartners.put(name, params);
    }

    public void InstallAll(Activity activity, String storeName) {
        this.activity = activity;
        storesInstalled.add(storeName);
    }

    public void SetAllInstalled(String storeName) {
        storesMarkedInstalled.add(storeName);
    }

    public void SetInstalled(String name) {
        markedInstalled.add(name);
    }

    public void OnCreate() {
        lifecycle.add("OnCreate");
    }

    public void OnStart() {
        lifecycle.add("OnStart");
    }

    public void OnResume() {
        lifecycle.add("OnResume");
    }

    public void OnPause() {
        lifecycle.add("OnPause");
    }

    public void OnStop() {
        lifecycle.add("OnStop");
    }

    public void OnDestroy() {
        lifecycle.add("OnDestroy");
    }

    /** True when back closed an ad on screen. */
    public boolean OnBackPressed() {
        lifecycle.add("OnBackPressed");
        if (adOnScreen) {
            adOnScreen = false;
            return true;
        }
        return false;
    }
}
