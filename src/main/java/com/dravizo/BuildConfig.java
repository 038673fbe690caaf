package com.dravizo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.oohlalamobilencsac";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "_com_oohlalamobilencsac";
  public static final int VERSION_CODE = 465;
  public static final String VERSION_NAME = "5.26.0_465";
}
