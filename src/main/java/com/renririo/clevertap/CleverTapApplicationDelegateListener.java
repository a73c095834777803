/*
 * Application-lifecycle hook that, when the application is created, installs the push-templates
 * notification handler in the CleverTap SDK so push notifications are rendered through it;
 * configuration changes and termination do nothing.
 */
package com.renririo.clevertap;

import android.app.Application;
import android.content.res.Configuration;

import com.clevertap.android.pushtemplates.PushTemplateNotificationHandler;
import com.clevertap.android.sdk.CleverTapAPI;
import com.renririo.platformutils.ApplicationDelegateListener;

public class CleverTapApplicationDelegateListener implements ApplicationDelegateListener {

  @Override
  public void onCreate(Application application) {
    //Enable push templates
    CleverTapAPI.setNotificationHandler(new PushTemplateNotificationHandler());
  }

  @Override
  public void onConfigurationChanged(Application application, Configuration newConfig) {
  }

  @Override
  public void onTerminate(Application application) {

  }
}
