/*
 * A fixed setting that picks which environment type the SDK starts in.
 */
package com.mitetia.sdk.core;

import com.mitetia.sdk.common.environment.Environment;

/**
 * Build settings of the SDK: which environment it starts in.
 */
public final class SdkConfig {
    public static final Environment.EnvTypes environmentType = Environment.EnvTypes.Prod;

    private SdkConfig() {
    }
}
