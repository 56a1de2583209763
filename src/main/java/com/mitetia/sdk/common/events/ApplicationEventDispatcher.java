/*
 * An EventDispatcher that hands every event, unchanged, to one ContextLifecycleDispatcher bound to
 * the application.
 */
package com.mitetia.sdk.common.events;

import android.app.Application;

/**
 * Sends lifecycle events as broadcasts through the application.
 */
public class ApplicationEventDispatcher implements EventDispatcher {
    private final LifecycleListener listener;

    public ApplicationEventDispatcher(Application application) {
        // A single listener is created per dispatcher and reused for every dispatch.
        listener = new ContextLifecycleDispatcher(application);
    }

    @Override
    public void dispatch(LifecycleEvent event) {
        listener.onLifecycleEvent(event);
    }
}
