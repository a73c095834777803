package com.renririo.infinityslots;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renririo.infinityslots";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 34454;
  public static final String VERSION_NAME = "6.49.1";
}
