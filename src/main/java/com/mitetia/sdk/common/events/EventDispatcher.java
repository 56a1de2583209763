/*
 * One method for sending a lifecycle event to whatever receives events.
 */
package com.mitetia.sdk.common.events;

public interface EventDispatcher {
    void dispatch(LifecycleEvent event);
}
