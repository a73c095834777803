// Stand-in for Leanplum's activity tracker (Leanplum's SDK is not served in a version with this
// API): registers lifecycle callbacks on the application (once per application; each call is kept)
// and keeps the activity in front.
package com.leanplum;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LeanplumActivityHelper {
    public static volatile Activity currentActivity;
    public static final List<Application> enabledFor = Collections.synchronizedList(new ArrayList<Application>());
    private static Application registeredApplication;

    public static synchronized void enableLifecycleCallbacks(Application application) {
        enabledFor.add(application);
        if (application == null || application == registeredApplication) {
            return;
        }
        registeredApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
