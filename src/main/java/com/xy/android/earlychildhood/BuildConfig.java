package com.xy.android.earlychildhood;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.xy.android.earlychildhood";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 30000010;
  public static final String VERSION_NAME = "1.1.0";
}
