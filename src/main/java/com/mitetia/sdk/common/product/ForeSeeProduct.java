package com.mitetia.sdk.common.product;

/**
 * A product of the SDK that ForeSee prepares, configures and resets along with the others.
 */
public interface ForeSeeProduct {
}
