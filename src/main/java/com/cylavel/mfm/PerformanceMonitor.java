/*
 * Manages Firebase Performance traces by string id. The id map is static and concurrent, so every
 * instance and thread sees the same running traces. startTrace2 creates, records and starts a
 * trace. addAttribute2 and setStatus change it only while it is in the map. stopTrace2 removes the
 * trace, stamps any non-blank status and stops it. discardTrace only removes it. Calls for an
 * unknown id are logged and otherwise ignored.
 */
package com.cylavel.mfm;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.cylavel.common.lang.Logger2;
import org.apache.commons.lang3.StringUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Singleton;

@Singleton
class PerformanceMonitor {

    /**
     * Static, so all instances share one set of running traces.
     */
    private static final Map<String, Trace> traces = new ConcurrentHashMap<>();

    private final Logger2 log = Logger2.LogFactory.getLogger();

    static void setCollectionEnabled(boolean isEnabledCollection) {
        FirebasePerformance.getInstance().setPerformanceCollectionEnabled(isEnabledCollection);
    }

    void startTrace2(String traceId) {
        Trace trace = FirebasePerformance.getInstance().newTrace(traceId);

        log.debug(">>>> PerformanceMonitoringManager#startTrace(" + traceId + ")");

        // Starting an id that is already present replaces the map entry, and later calls act on
        // the new trace.
        traces.put(traceId, trace);

        trace.start();
    }

    void stopTrace2(String traceId, String endStatus) {
        // Removing before stopping means a second stop for the same id finds nothing and only
        // logs.
        Trace trace = traces.remove(traceId);
        if (trace == null) {
            log.debug(">>>> PerformanceMonitoringManager#stopTrace: trace is null for traceId = " + traceId);
            return;
        }

        log.debug(">>>> PerformanceMonitoringManager#stopTrace(" + traceId + ", trace = " + trace + ")");

        // A blank status leaves any status set earlier through setStatus in place.
        if (StringUtils.isNotBlank(endStatus))
            trace.putAttribute("status", endStatus);

        trace.stop();
    }

    void addAttribute2(String traceId, String attributeName, String attributeValue) {
        Trace trace = traces.get(traceId);
        if (trace == null) {
            log.error(">>>> PerformanceMonitoringManager#addAttribute: trace is null for traceId = " + traceId);
            return;
        }

        log.debug(">>>> PerformanceMonitoringManager#addAttribute(" + traceId + ", attribute = {" + attributeName + ", " + attributeValue + "})");

        trace.putAttribute(attributeName, attributeValue);
    }

    /**
     * Sets the "status" attribute without stopping the trace; a blank status changes nothing.
     */
    void setStatus(String traceId, String status) {
        Trace trace = traces.get(traceId);
        if (trace == null) {
            log.error(">>>> PerformanceMonitoringManager#addAttribute: trace is null for traceId = " + traceId);
            return;
        }

        log.debug(">>>> PerformanceMonitoringManager#addAttribute(" + traceId + ", attribute = {status, " + status + "})");

        if (StringUtils.isNotBlank(status))
            trace.putAttribute("status", status);
    }

    void discardTrace(String traceId) {
        // Removes the trace without calling stop on it.
        traces.remove(traceId);
    }
}
