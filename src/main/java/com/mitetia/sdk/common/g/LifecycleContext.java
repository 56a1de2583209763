package com.mitetia.sdk.common.g;

/**
 * Receives the session actions and state changes that LifecycleState objects trigger when handling
 * lifecycle events.
 */
public interface LifecycleContext {
    
    /**
     * Starts an app session.
     */
    void startSession();

    /**
     * Ends the current app session.
     */
    void endSession();

    /**
     * Returns the LifecycleState for the LifecycleContext
     * 
     * @return LifecycleState
     */
    LifecycleState getState();

    /**
     * Allows for setting the LifecycleState
     * 
     * @param state
     *            the new LifecycleState
     */
    void setState(LifecycleState state);
}
