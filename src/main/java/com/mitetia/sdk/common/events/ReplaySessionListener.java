package com.mitetia.sdk.common.events;

/**
 * Listener for replay session state changes, such as the session being created,
 * updated, ended, expired, reactivated or restored.
 */
public interface ReplaySessionListener extends ActivityObserver {

    /**
     * This method is called when a Replay session object is created.
     */
    void onSessionCreated(final String sessionOrigin);

    /**
     * This method is called when a Replay session object is updated.
     */
    void onSessionUpdated(final String sessionOrigin);

    /**
     * This method is called when a Replay session object has been ended.
     */
    void onSessionEnded(final String sessionOrigin);

    /**
     * This method is called when a Replay session object has expired.
     */
    void onSessionExpired(final String sessionOrigin);

    /**
     * This method is called when a Replay session object has been reactivated.
     */
    void onReactivated();

    /**
     * This method is called when a Replay session object has been restored.
     */
    void onSessionRestored(final String sessionOrigin);
}
