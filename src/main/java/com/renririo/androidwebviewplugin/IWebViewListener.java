package com.renririo.androidwebviewplugin;

/**
 * Events of WebViewActivity: the view closed, an error, or a message from the page.
 */
public interface IWebViewListener {
  void closed();

  void error(String msg);

  void notify(String message);
}
