package com.cylavel.mfm;

/**
 * Refreshes the application's cached state and persists it.
 */
public interface EltenixManager {
    /**
     * Schedules the state to be refreshed.
     */
    void refresh();

    /**
     * Block the current thread until pending state has been persisted, then return.
     */
    void awaitIdle();
}
