package com.cylavel.mfm.service;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cylavel.mfm.service";
  @Deprecated
  public static final String LIBRARY_PACKAGE_NAME = "com.cylavel.mfm.service";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
}
