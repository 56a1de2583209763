/*
 * Supplies a map of named numeric metrics, in the shape that BaseEvent.putMetrics accepts.
 */
package com.mitetia.sdk.common.analytics;

import java.util.HashMap;

public interface MetricsProvider {

    HashMap<String, Double> getMetrics();
}
