package com.cylavel.common.android;

/** The view and main-thread helpers of AndroidUtils, under the name some callers use. */
public final class UiUtils extends AndroidUtils {
    private UiUtils() {
    }
}
