package com.mitetia.sdk.common.configuration;

/**
 * The configuration in place from prepare until a real one is loaded: no client id, no measures,
 * only the flags set before start.
 */
public class ConfigurationStub extends Configuration {
}
