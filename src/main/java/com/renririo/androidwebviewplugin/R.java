package com.renririo.androidwebviewplugin;

public final class R {

  private R() {
  }
}
