/*
 * Declares the tracing steps an implementation records: named events and timings, login timing,
 * rendering of the first accounts, service messages and encryption steps. Every default method
 * forwards to exactly one of these steps, so an implementation only supplies the abstract ones.
 * Callers may use either the step names or the shorter aliases.
 */
package com.cylavel.common.system;

/**
 * Timing and activity tracing of the app's startup, login, service messages and encryption.
 * User interaction counts as activity for the startup tracking.
 */
public interface Tracer {
    void stopStartupTracking();

    void recordEvent(String eventName);

    void beginTiming(String eventName);

    void beginLoginTiming();

    void interruptLoginTiming();

    void completeLoginTiming();

    void failLoginTiming();

    void beginFirstAccountsRendering();

    void endFirstAccountsRendering();

    void beginServiceMessage(String serviceMessageType);

    void beginServiceMessageTiming();

    void interruptServiceMessageTiming();

    void recordEncryptionStep(String encryptionStep);

    void beginEncryptionTiming();

    /**
     * recordInteraction and touch both only stop startup tracking.
     */
    default void recordInteraction() {
        stopStartupTracking();
    }

    default void touch() {
        stopStartupTracking();
    }

    // The same steps under the names their callers use.

    default void start(String name) { recordEvent(name); }
    default void stop(String name) { beginTiming(name); }
    default void beginSection(String name) { recordEvent(name); }
    default void endSection(String name) { beginTiming(name); }
    default void stop() { beginEncryptionTiming(); }
    default void startRequest(String type) { beginServiceMessage(type); }
    default void endRequest() { beginServiceMessageTiming(); }
    default void failRequest() { interruptServiceMessageTiming(); }
    default void begin() { beginFirstAccountsRendering(); }
    default void end() { endFirstAccountsRendering(); }
    default void start() { beginLoginTiming(); }
    default void restart() { beginLoginTiming(); }
    default void reset() { interruptLoginTiming(); }
    default void clear() { interruptLoginTiming(); }
    default void complete() { completeLoginTiming(); }
    default void finishSuccess() { completeLoginTiming(); }
    default void finishFailure() { failLoginTiming(); }
    default void finish() { failLoginTiming(); }
}
