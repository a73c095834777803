/*
 * Trampoline activity for a browser round trip in a Custom Tab. Started with a targetUrl extra, it
 * stores that URL as pending and opens it in a Custom Tab, pinned to Chrome when installed. The
 * flow ends when a deep link with the configured scheme comes back, when the tab returns a result,
 * or when no browser can take the URL. Each ending clears the shared pending state, sends a
 * message to the configured Unity GameObject and finishes. While a URL is pending,
 * ensureCustomTabVisible lets the host activity bring the tab back.
 */
package com.renririo.customtabsbrowserplugin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.browser.customtabs.CustomTabsIntent;

import com.unity3d.player.UnityPlayer;

public class BrowserRedirectHandlerActivity extends Activity {

  /**
   * Redirects count only if their URI scheme equals this value; CustomTabsBrowser.setUrlScheme
   * replaces it.
   */
  public static String UrlScheme = "exampleweb3pp";
  public static String UnityMessageHandlerGameObjectName = "BrowserRedirectMessageHandler";

  /**
   * Shared state telling whether a redirect is still pending and which URL
   * to launch again inside a Custom Tab. Marked `volatile` for visibility
   * across threads without full locking.
   */
  private static volatile boolean sWaitingForRedirect = false;
  private static volatile String sPendingUrl = null;

  // Minimum interval between automatic Custom Tab relaunches.
  private static final long RELAUNCH_COOLDOWN_MS = 800;
  /**
   * Time of the last automatic relaunch; starting at 0 lets the first relaunch pass the cooldown.
   */
  private static volatile long sLastAutoRelaunchMs = 0;

  /**
   * @return true if a redirect is currently pending,
   *         i.e., we should keep the Custom Tab visible before the user returns.
   */
  public static boolean isWaiting() {
    // Requiring the URL as well keeps a relaunch from sending a null targetUrl, which would make
    // onCreate finish at once.
    return sWaitingForRedirect && sPendingUrl != null;
  }

  public static String getPendingUrl() {
    return sPendingUrl;
  }

  public static void clearWaitingState() {
    sWaitingForRedirect = false;
    sPendingUrl = null;
  }

  /**
   * If a redirect is still pending and the cooldown elapsed,
   * relaunches BrowserRedirectHandlerActivity so the Custom Tab is shown again.
   */
  public static void ensureCustomTabVisible(Activity unityActivity) {
    if (!isWaiting()) {
      return;
    }

    long now = System.currentTimeMillis();
    // Example: a call at 1000 ms after a relaunch at 500 ms is skipped, since 500 < 800; a call at
    // 1400 ms relaunches.
    if (now - sLastAutoRelaunchMs < RELAUNCH_COOLDOWN_MS) {
      return;
    }
    sLastAutoRelaunchMs = now;

    Intent relaunch = new Intent(unityActivity, BrowserRedirectHandlerActivity.class);
    // With SINGLE_TOP, an instance already at the top is reused instead of stacking a new one;
    // only a new instance runs onCreate and reopens the tab from targetUrl.
    relaunch.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    relaunch.putExtra("targetUrl", sPendingUrl);
    unityActivity.startActivity(relaunch);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    Uri uri = intent.getData();

    // Only a data URI with the configured scheme counts as the redirect; any other start,
    // including a URI with another scheme, is handled as a first launch.
    if (uri != null && UrlScheme.equals(uri.getScheme())) {
      // Called after redirect from Custom Tabs
      Log.d("BrowserRedirect", "Redirect intent received with data: " + uri);

      // The redirect arrived: the flow is no longer in the "forced relaunch" state.
      clearWaitingState();

      String pathOnly = uri.getPath();
      if (pathOnly != null && pathOnly.startsWith("/")) {
        pathOnly = pathOnly.substring(1);
      }
      BrowserRedirectHandlerActivity.UnitySendMessage(
          CustomTabsBrowser.BROWSER_REDIRECT_RESULT_UNITY_METHOD,
          pathOnly);

      // Bring the app to the foreground
      Intent appIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
      if (appIntent != null) {
        // CLEAR_TOP with SINGLE_TOP brings back the existing launcher activity and removes those
        // above it, instead of starting a second copy.
        appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(appIntent);
      }

      finish();
    } else {
      // First launch: open the Custom Tab
      String auth_url = intent.getStringExtra("targetUrl");
      // With no targetUrl there is nothing to open, so the activity ends without messaging Unity.
      if (auth_url != null) {
        // State is set before the launch so that the failure paths in launchCustomTab can clear it
        // again.
        sPendingUrl = auth_url;
        sWaitingForRedirect = true;
        launchCustomTab(auth_url);
      } else {
        Log.d("BrowserRedirect", "No URL provided. Finishing.");
        finish();
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Any result for the tab request is reported as user_closed, whatever its result code.
    if (requestCode == REQUEST_CODE_CUSTOM_TAB) {
      Log.d("BrowserRedirect", "Custom Tab closed. Sending Unity message.");
      clearWaitingState();
      BrowserRedirectHandlerActivity.UnitySendMessage(
          CustomTabsBrowser.BROWSER_CLOSED_UNITY_METHOD,
          "user_closed");
      finish();
    }
  }

  private void launchCustomTab(String url) {
    Log.d("BrowserRedirect", "Launching Custom Tabs with URL: " + url);

    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
    PackageManager pm = getPackageManager();

    // A placeholder http URL lists the installed browsers to see whether Chrome is among them; if
    // it is, Chrome is pinned, otherwise the system chooses the handler.
    Intent dummyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
    boolean hasChrome = false;
    for (ResolveInfo info : pm.queryIntentActivities(dummyIntent, 0)) {
      if (info.activityInfo.packageName.equals(CustomTabsBrowser.CUSTOM_TABS_PACKAGE_NAME)) {
        hasChrome = true;
        break;
      }
    }

    Log.d("BrowserRedirect", "Chrome found: " + hasChrome);
    CustomTabsIntent customTabsIntent = builder.build();

    if (hasChrome) {
      customTabsIntent.intent.setPackage(CustomTabsBrowser.CUSTOM_TABS_PACKAGE_NAME);
    }

    Uri uri = Uri.parse(url);
    Intent check = new Intent(Intent.ACTION_VIEW, uri);
    // BROWSABLE limits the check to activities that accept links; if none resolves, the tab is
    // never started and Unity receives no_browser_found.
    check.addCategory(Intent.CATEGORY_BROWSABLE);

    if (check.resolveActivity(pm) == null) {
      Log.w("BrowserRedirect", "No activity can handle ACTION_VIEW for URL: " + url);
      clearWaitingState();
      BrowserRedirectHandlerActivity.UnitySendMessage(
          CustomTabsBrowser.BROWSER_CLOSED_UNITY_METHOD,
          "no_browser_found");
      finish();
      return;
    }

    // The check above uses a plain VIEW intent, not the pinned Custom Tab intent, so the start can
    // still fail; that case ends the same way.
    try {
      startActivityForResult(customTabsIntent.intent.setData(uri), REQUEST_CODE_CUSTOM_TAB);
    } catch (ActivityNotFoundException ex) {
      Log.e("BrowserRedirect", "No Activity found to handle VIEW: " + ex);
      clearWaitingState();
      BrowserRedirectHandlerActivity.UnitySendMessage(
          CustomTabsBrowser.BROWSER_CLOSED_UNITY_METHOD,
          "no_browser_found");
      finish();
    }
  }

  private static final int REQUEST_CODE_CUSTOM_TAB = 1001;

  /**
   * The target GameObject name is read at each call, so a rename through CustomTabsBrowser applies
   * to later messages.
   */
  public static void UnitySendMessage(String methodName, String param) {
    UnityPlayer.UnitySendMessage(
        BrowserRedirectHandlerActivity.UnityMessageHandlerGameObjectName,
        methodName,
        param);
  }
}
