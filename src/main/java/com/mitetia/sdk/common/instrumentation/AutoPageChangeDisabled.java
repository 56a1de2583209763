package com.mitetia.sdk.common.instrumentation;

/**
 * Interface inherited to declare an activity or fragment capable of manual page view instrumentation
 */
public interface AutoPageChangeDisabled {
}
