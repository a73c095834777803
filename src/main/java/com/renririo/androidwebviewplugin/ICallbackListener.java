package com.renririo.androidwebviewplugin;

/**
 * Receives messages as strings: Unity implements it for WebViewController, and WebViewActivity
 * implements it for the page's JS bridge.
 */
public interface ICallbackListener {
  void notify(String message);
}
