package com.renririo.customtabsbrowserplugin;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Registered by BrowserInitProvider. When an app activity other than the redirect handler resumes
 * while a redirect is pending, the Custom Tab is shown again.
 */
public class BrowserRelaunchCallbacks implements Application.ActivityLifecycleCallbacks {
  @Override
  public void onActivityResumed(Activity activity) {
    if (!(activity instanceof BrowserRedirectHandlerActivity)) {
      BrowserRedirectHandlerActivity.ensureCustomTabVisible(activity);
    }
  }

  @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
  @Override public void onActivityStarted(Activity activity) {}
  @Override public void onActivityPaused(Activity activity) {}
  @Override public void onActivityStopped(Activity activity) {}
  @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
  @Override public void onActivityDestroyed(Activity activity) {}
}
