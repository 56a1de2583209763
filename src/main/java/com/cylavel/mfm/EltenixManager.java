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

    /** The names the callers use for the same request: each schedules a refresh, which saves the state. */
    default void save() { refresh(); }
    default void update() { refresh(); }
    default void reset() { refresh(); }
    default void run() { refresh(); }
    default void enable() { refresh(); }
    default void disable() { refresh(); }
    default void activate() { refresh(); }
    default void initialize() { refresh(); }
}
