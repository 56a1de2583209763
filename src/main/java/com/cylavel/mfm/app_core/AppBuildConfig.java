/*
 * Compile-time constants for a release, non-debug build of the app_core library. Java inlines them
 * into the code that reads them, and applicationId is a deprecated alias holding
 * libraryPackageName's value.
 */
package com.cylavel.mfm.app_core;

/**
 * Build configuration constants.
 */
public final class AppBuildConfig {
    public static final boolean debug = false;
    public static final String libraryPackageName = "com.cylavel.mfm.app_core";
    public static final String buildType = "release";
    public static final String flavor = "";
    public static final int versionCode = -1;
    public static final String versionName = "";
    /**
     * @deprecated Use {@link #libraryPackageName} instead.
     */
    @Deprecated
    public static final String applicationId = "com.cylavel.mfm.app_core";
}
