/*
 * A holder for the SDK's fixed platform limit; it is never created.
 */
package com.mitetia.sdk.common.constants;

public final class SdkConstants {
    /** The lowest Android API level the SDK starts on (Android 5.0). */
    public static final int MIN_SUPPORTED_API_LEVEL = 21;

    private SdkConstants() {
    }
}
