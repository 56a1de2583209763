package com.cylavel.common.android;

/** The main-thread helpers of AndroidUtils, under the name some callers use. */
public final class UiThreadUtils extends AndroidUtils {
    private UiThreadUtils() {
    }
}
