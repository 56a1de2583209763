package com.mitetia.sdk.common.f;

/**
 * Listens to start and end message of session
 */
public interface SessionListener {
    /**
     * Notifies that session has started
     */
    public void onSessionStarted();
    /**
     * Notifies that session has ended
     */
    public void onSessionEnded();
}
