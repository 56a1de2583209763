/*
 * Adds no members; it is only a second name for AppContextHolder's statics and cannot be
 * instantiated.
 */
package com.cylavel.common.android;

/** The device facts of AppContextHolder, under the name some callers use. */
public final class DeviceUtils extends AppContextHolder {
    private DeviceUtils() {
    }
}
