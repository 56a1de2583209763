package com.cylavel.mfm.network;

final public class BuildConfig {

    public static final boolean DEBUG = false;

    public static final int NO_VALUE = -1;

    public static final String BUILD_TYPE = "release";

    public static final String FLAVOR = "";

    public static final String LIBRARY_PACKAGE_NAME = "com.cylavel.mfm.network";

    @Deprecated
    public static final String LIBRARY_PACKAGE_NAME_OLD = "com.cylavel.mfm.network";

    public static final String FLAVOR_DIMENSION = "";
}
