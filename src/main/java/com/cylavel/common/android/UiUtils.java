/*
 * Re-exposes the main handler and the visibility setter of AndroidUtils; mainHandler is read once,
 * when this class initializes, and keeps that reference afterwards.
 */
package com.cylavel.common.android;

import android.os.Handler;
import android.view.View;

/** The main-thread handler and visibility helper of AndroidUtils, under the name some callers use. */
public final class UiUtils {
    public static final Handler mainHandler = AndroidUtils.mainHandler;

    private UiUtils() {
    }

    public static void setVisible(View view, boolean visible) {
        AndroidUtils.setVisible(view, visible);
    }
}
