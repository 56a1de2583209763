/*
 * Events a lifecycle state reacts to; each receives the LifecycleContext, through which it changes
 * state or starts and ends sessions.
 */
package com.mitetia.sdk.common.g;

import android.app.Application;

public interface LifecycleState {
    void onBackground(LifecycleContext context);
    void onCreate(Application application, LifecycleContext context);
    void onDestroy(LifecycleContext context);
    void onForeground(LifecycleContext context);
    void onActive(LifecycleContext context);
    void onInactive(LifecycleContext context);
}
