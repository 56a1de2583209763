/*
 * Reads the telephony feature flag once, when the class is first loaded, so
 * AppContextHolder.application must already be set by then.
 */
package com.cylavel.mfm;

import android.content.pm.PackageManager;

import com.cylavel.common.android.AppContextHolder;

/**
 * Whether this device can place phone calls.
 */
public final class TelephonySupport {
    public static final boolean available = AppContextHolder.application.getPackageManager()
            .hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

    private TelephonySupport() {
    }
}
