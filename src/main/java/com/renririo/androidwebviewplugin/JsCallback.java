package com.renririo.androidwebviewplugin;

import android.webkit.JavascriptInterface;

/**
 * Object exposed to page scripts. Each notify(msg) call of the page is passed to the listener.
 */
public class JsCallback {
  private final ICallbackListener listener;

  public JsCallback(ICallbackListener listener) {
    this.listener = listener;
  }

  @JavascriptInterface
  public void notify(String message) {
    listener.notify(message);
  }
}
