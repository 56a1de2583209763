package com.cylavel.common.android;

/** The view helpers of AndroidUtils, under the name some callers use. */
public final class ViewHelper extends AndroidUtils {
    private ViewHelper() {
    }
}
