/*
 * Implements every LifecycleState callback as a no-op, so concrete states override only the events
 * they react to, and an event with no override leaves the current state unchanged.
 */
package com.mitetia.sdk.common.g;

import android.app.Application;

public class LifecycleStateAdapter implements LifecycleState {

    @Override
    public void onBackground(LifecycleContext context) {
    }

    @Override
    public void onCreate(Application application, LifecycleContext context) {
    }

    @Override
    public void onDestroy(LifecycleContext context) {
    }

    @Override
    public void onActive(LifecycleContext context) {
    }

    @Override
    public void onInactive(LifecycleContext context) {
    }

    @Override
    public void onForeground(LifecycleContext context) {
    }
}
