/*
 * A process-wide singleton that joins event codes into one comma-separated string. Every method
 * synchronizes on the instance, so threads can log at the same time, and clear() starts a new
 * session.
 */
package com.lanlazo.misnap.mibidata;

/**
 * Collects the short codes of the camera events of one capture session, in order.
 */
public class MibidataLogger {
    private static final MibidataLogger INSTANCE = new MibidataLogger();

    private final StringBuilder events = new StringBuilder();

    public static MibidataLogger getInstance() {
        return INSTANCE;
    }

    public synchronized void logEvent(String event) {
        // No leading comma: logging A and then B gives "A,B".
        if (events.length() > 0) {
            events.append(',');
        }
        events.append(event);
    }

    public synchronized String getEvents() {
        return events.toString();
    }

    public synchronized void clear() {
        events.setLength(0);
    }
}
