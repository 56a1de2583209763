/*
 * Lets an implementer supply its own capture rate as an int.
 */
package com.mitetia.sdk.common.instrumentation;

public interface CaptureRateOverride {
    int getCaptureRate();
}
