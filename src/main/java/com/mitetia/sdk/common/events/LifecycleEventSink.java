/*
 * Single callback for consuming a LifecycleEvent; LifecycleEventReceiver implements it.
 */
package com.mitetia.sdk.common.events;

public interface LifecycleEventSink {
    void onLifecycleEvent(LifecycleEvent event);
}
