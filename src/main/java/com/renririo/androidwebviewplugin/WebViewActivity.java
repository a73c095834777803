package com.renririo.androidwebviewplugin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hosts a full-screen WebView. The view, activity and listener are static so the static init,
 * invokeScriptAsync and close calls reach the instance that is currently shown.
 */
public class WebViewActivity extends Activity implements ICallbackListener {

  private static IWebViewListener listener;
  private static WebView webView;
  private static Activity thisActivity;

  public static void init(IWebViewListener listener) {
    WebViewActivity.listener = listener;
  }

  /**
   * Runs on the UI thread, as WebView requires; Unity calls from its own thread. The script result
   * is discarded. Without a live view, the call reports "not initialized" through the listener, so
   * init must have run first.
   */
  public static void invokeScriptAsync(final String js) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        if (webView != null)
          webView.evaluateJavascript(js, null);
        else
          listener.error("not initialized");
      }
    });
  }

  /**
   * Runs on the UI thread, like invokeScriptAsync. The listener hears "closed" before destroy.
   * Nulling webView makes a second close report "not initialized" instead of destroying the view
   * twice.
   */
  public static void close() {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        if (webView != null) {
          listener.closed();
          webView.destroy();
          webView = null;

          if (thisActivity != null) {
            thisActivity.finish();
            thisActivity = null;
          }
        } else
          listener.error("not initialized");
      }
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    thisActivity = this;

    // Falls back to the application context if building the view with this activity throws
    // Resources.NotFoundException.
    try {
      webView = new WebView(this);
    } catch (Resources.NotFoundException e) {
      webView = new WebView(getApplicationContext());
    }

    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setBuiltInZoomControls(true);

    webView.setWebViewClient(new WebViewClient());

    JsCallback jsCallback = new JsCallback(this);
    // Page scripts reach this object as "externalNotify". It holds this activity, whose notify()
    // forwards to the listener.
    webView.addJavascriptInterface(jsCallback, "externalNotify");

    setContentView(webView);

    Intent intent = getIntent();
    // The colour is applied only when the extra exists. The controller omits it when back is -1.
    if (intent.hasExtra("back")) {
      int backColor = intent.getIntExtra("back", -1);
      webView.setBackgroundColor(backColor);
    }

    if (intent.hasExtra("orientation")) {
      int orientation = intent.getIntExtra("orientation", -1);
      // A negative value keeps the activity's default orientation.
      if (orientation >= 0) {
        setRequestedOrientation(orientation);
      }
    }

    // A url extra wins over html. The html extra is used only when no url was passed.
    String url = intent.getStringExtra("url");
    if (url != null)
      webView.loadUrl(url);
    else {
      String html = intent.getStringExtra("html");
      webView.loadData(html, "text/html", null);
    }
  }

  @Override
  public void onBackPressed() {
    // Back walks the page history first. Only on the first page does it close the activity and
    // notify the listener.
    if (webView != null && webView.canGoBack()) {
      webView.goBack();
    } else {
      listener.closed();

      if (webView != null) {
        webView.destroy();
        webView = null;
      }

      thisActivity = null;
      super.onBackPressed();
    }
  }

  @Override
  public void notify(String message) {
    listener.notify(message);
  }
}
