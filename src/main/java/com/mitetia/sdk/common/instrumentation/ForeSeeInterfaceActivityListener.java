/*
 * No-argument callbacks for scroll and key-press activity.
 */
package com.mitetia.sdk.common.instrumentation;

public interface ForeSeeInterfaceActivityListener {
    void onScroll();
    void onKeyPress();
}
