/*
 * Holds one process-wide SDK state object: the Application, the active configuration, an enabled
 * flag and a lazily created session id. Other SDK code reaches it through getInstance, so values
 * set once through the setters are seen by every later caller. Examples are the logger checking
 * isEnabled and events stamping getSessionId.
 */
package com.mitetia.sdk.common;

import android.app.Application;

import com.mitetia.sdk.common.configuration.IConfiguration;
import com.mitetia.sdk.core.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

/**
 * Stores the SDK context and state.
 */
public class SdkContext {

    private static final Object mutex = new Object();
    /**
     * Marked volatile so a thread that skips the lock in getInstance still sees a fully built
     * instance.
     */
    private static volatile SdkContext instance;
    private IConfiguration configuration;
    private Application application;
    private String sessionId;
    private boolean enabled;

    private SdkContext() {
    }

    public static SdkContext getInstance() {
        // Reads the volatile field once into a local, so the common path after creation costs one
        // read. The second check under the lock stops two racing threads from each creating an
        // instance.
        SdkContext sdkContext = instance;
        if (sdkContext == null) {
            synchronized (mutex) {
                sdkContext = instance;
                if (sdkContext == null) {
                    instance = sdkContext = new SdkContext();
                }
            }
        }
        return sdkContext;
    }

    public void setApplication(Application application) { this.application = application; }

    public void setConfiguration(IConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Read by SdkLogger.logWhenEnabled; false until set, so that logger path writes nothing before
     * this is called.
     */
    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public IConfiguration getConfiguration() {
        return configuration;
    }

    public String getSessionId() {
        if (this.sessionId == null) {
            // Created on first request and kept until resetSessionId, so every event built in
            // between carries the same id. Lower-casing uses a fixed locale, so the result does
            // not depend on the device locale.
            this.sessionId = UUID.randomUUID().toString().toLowerCase(Locale.CANADA);
        }
        return sessionId;
    }

    public void resetSessionId() {
        this.sessionId = null;
    }

    public boolean isTablet() {
        try {
            // Any failure yields false, including the null application before setApplication has
            // run.
            return application.getResources().getBoolean(R.bool.isTablet);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    HashMap<String, String> getExtras() {
        return null;
    }

    public Application getApplication() {
        return application;
    }

    void onReset() {
    }
}
