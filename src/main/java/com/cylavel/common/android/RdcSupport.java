/*
 * Reports remote deposit support from one fact only: whether the package manager says the device
 * has any camera, front or back.
 */
package com.cylavel.common.android;

import android.content.pm.PackageManager;

/** Whether this device can capture checks for remote deposit. */
public final class RdcSupport {
    private RdcSupport() {
    }

    /** The device has a camera. */
    public static boolean isSupported() {
        return AppContextHolder.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }
}
