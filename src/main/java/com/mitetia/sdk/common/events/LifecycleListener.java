/*
 * Single callback for a LifecycleEvent; ContextLifecycleDispatcher implements it to broadcast
 * events.
 */
package com.mitetia.sdk.common.events;

public interface LifecycleListener {
    void onLifecycleEvent(LifecycleEvent event);
}
