/*
 * Static entry point for a full-screen web view. init stores the host activity and a callback,
 * then gives WebViewActivity a listener that turns its close, error and page messages into JSON
 * strings for that callback. showUrl and showFromText build an Intent for WebViewActivity carrying
 * either a url or an html extra, plus background and orientation, and start it from the stored
 * activity, so init must run first. Script and close calls go straight to WebViewActivity, which
 * runs them on the UI thread.
 */
package com.renririo.androidwebviewplugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

public class WebViewController {
  private static Activity mainActivity;
  private static ICallbackListener unityCallback;

  public static final void init(Activity mainActivity, ICallbackListener unityCallback) {
    WebViewController.mainActivity = mainActivity;
    WebViewController.unityCallback = unityCallback;

    // WebViewActivity keeps this listener statically, so a later init replaces it; close and error
    // become JSON objects with an event field, while page messages pass through unchanged.
    WebViewActivity.init(new IWebViewListener() {
      @Override
      public void closed() {
        WebViewController.notify("{\"event\":\"webViewClosed\"}");
      }

      @Override
      public void error(String msg) {
        WebViewController.notify("{\"event\":\"error\",\"desc\":\"" + msg + "\"}");
      }

      @Override
      public void notify(String s) {
        WebViewController.notify(s);
      }
    });
  }

  public static void showUrl(String url, int back, int orientation) {
    Intent intent = new Intent(mainActivity, WebViewActivity.class);
    intent.putExtra("url", url);
    showWebView(intent, back, orientation);
  }

  public static void showFromText(String html, int back, int orientation) {
    Intent intent = new Intent(mainActivity, WebViewActivity.class);
    intent.putExtra("html", html);
    showWebView(intent, back, orientation);
  }

  private static void showWebView(Intent intent, int back, int orientation) {
    // -1 means no background extra, so WebViewActivity keeps the default WebView background.
    if (back != -1)
      intent.putExtra("back", back);

    // Negative input keeps full sensor rotation, 0 gives sensor landscape and any other
    // non-negative value gives sensor portrait; for example orientation 1 gives portrait. The
    // extra is always written and is never negative, so WebViewActivity always applies a requested
    // orientation.
    int androidOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    if (orientation >= 0) {
      androidOrientation = orientation == 0 ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    }

    intent.putExtra("orientation", androidOrientation);

    mainActivity.startActivity(intent);
  }

  public static void invokeScriptAsync(String js) {
    WebViewActivity.invokeScriptAsync(js);
  }

  public static void closeWebView() {
    WebViewActivity.close();
  }

  /**
   * Events are dropped silently until init has supplied a callback.
   */
  private static void notify(String msg) {
    if (unityCallback != null)
      unityCallback.notify(msg);
  }
}
