/*
 * Static entry point for the Custom Tabs flow. The setters change the redirect scheme and the
 * Unity GameObject that BrowserRedirectHandlerActivity uses, and openUrl starts that activity with
 * the URL in its targetUrl extra. The constants hold the browser package that gets pinned and the
 * Unity method names the activity reports to.
 */
package com.renririo.customtabsbrowserplugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class CustomTabsBrowser {
  public static final String CUSTOM_TABS_PACKAGE_NAME = "com.android.chrome";

  public static final String BROWSER_REDIRECT_RESULT_UNITY_METHOD = "OnSafeBrowserRedirectResult";
  public static final String BROWSER_CLOSED_UNITY_METHOD = "OnSafeBrowserClosed";

  /**
   * A changed scheme decides which incoming redirects the activity accepts from then on.
   */
  public static void setUrlScheme(String urlScheme) {
    Log.d("CustomTabsBrowser", "Setting UrlScheme to: " + urlScheme);
    BrowserRedirectHandlerActivity.UrlScheme = urlScheme;
  }

  public static void setUnityMessageHandlerName(String gameObjectName) {
    Log.d("CustomTabsBrowser", "Setting UnityMessageHandlerGameObjectName to: " + gameObjectName);
    BrowserRedirectHandlerActivity.UnityMessageHandlerGameObjectName = gameObjectName;
  }

  /**
   * The URL is not opened here; the started activity opens the Custom Tab and tracks the result.
   */
  public static void openUrl(Activity activity, String url) {
    Log.d("CustomTabsBrowser", "Redirecting to BrowserRedirectHandlerActivity for URL: " + url);
    Intent intent = new Intent(activity, BrowserRedirectHandlerActivity.class);
    intent.putExtra("targetUrl", url);
    activity.startActivity(intent);
  }
}
