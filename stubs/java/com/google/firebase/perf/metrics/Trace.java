// Stand-in: Firebase Performance's Trace (firebase-perf is not served); times start to stop and keeps its attributes.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class Trace {
    private final String name;
    private final Map<String, String> attributes = new HashMap<>();
    private long startMillis = -1;
    private long stopMillis = -1;

    public Trace(String name) {
        this.name = name;
    }

    public synchronized void start() {
        if (startMillis < 0) {
            startMillis = SystemClock.elapsedRealtime();
        }
    }

    public synchronized void stop() {
        if (startMillis >= 0 && stopMillis < 0) {
            stopMillis = SystemClock.elapsedRealtime();
        }
    }

    public synchronized void putAttribute(String attribute, String value) {
        // Nothing limits attributes here; Firebase drops attributes beyond five per trace, and
        // those whose names or values are too long.
        attributes.put(attribute, value);
    }

    public synchronized Map<String, String> getAttributes() {
        return new HashMap<>(attributes);
    }

    /** Milliseconds from start to stop, -1 until stopped. */
    public synchronized long getDurationMillis() {
        return stopMillis < 0 ? -1 : stopMillis - startMillis;
    }

    public String getName() {
        return name;
    }

    @Override
    public synchronized String toString() {
        return "Trace(" + name + ", " + getDurationMillis() + " ms, " + attributes + ")";
    }
}
