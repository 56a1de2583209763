/*
 * A base class for activity observers that keeps the Application they were made for.
 */
package com.mitetia.sdk.common.events;

import android.app.Application;

/**
 * Base of the parts that follow the app's activities, for the application they run in.
 */
public abstract class ActivityLifecycleObserver implements ActivityObserver {
    /**
     * Set once in the constructor and available to subclasses for their whole life.
     */
    protected final Application application;

    protected ActivityLifecycleObserver(Application application) {
        this.application = application;
    }
}
