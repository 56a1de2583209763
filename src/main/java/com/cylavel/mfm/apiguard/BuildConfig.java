package com.cylavel.mfm.apiguard;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.cylavel.mfm.apiguard";
  @Deprecated
  public static final String PACKAGE_NAME_DEPRECATED = "com.cylavel.mfm.apiguard";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
}
