/*
 * Records performance traces through PerformanceMonitor for login, first accounts rendering,
 * service messages and encryption, and reports startup activity to GracePeriodMonitor, acting as
 * the app's single Tracer. Each trace call is skipped unless
 * ResourceConstants.firebasePerformanceMonitoringEnabled is set; stopStartupTracking is not gated.
 * beginTiming, beginServiceMessageTiming and beginEncryptionTiming stop a trace that recordEvent,
 * beginServiceMessage or recordEncryptionStep started. Two static flags carry state across calls
 * for the life of the process.
 */
package com.cylavel.mfm;

import com.cylavel.common.system.Tracer;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PerformanceTrackerImpl implements Tracer {

    @Inject private GracePeriodMonitor startupTracker;
    @Inject private PerformanceMonitor timingLogger;

    private static final String loginTimeKey = "loginTime";
    private static final String firstAccountsRenderingKey = "firstAccountsRendering";
    private static final String sendMessageKey = "sendMessageToServiceAndGetResult";
    private static final String encryptionServiceKey = "encryptionService";

    /**
     * Static, so shared by all instances. It is set when login succeeds and cleared once the
     * rendering trace is stopped, so only the first accounts rendering after each successful login
     * is timed. It is set even while monitoring is off.
     */
    private static boolean loginTimeRecorded;
    /**
     * Static; only the first recordEncryptionStep call made while monitoring is on tags its trace
     * with firstTime, and calls made while monitoring is off leave it true.
     */
    private static boolean firstEncryptionCall = true;

    @Override
    public void stopStartupTracking() {
        startupTracker.recordActivity();
    }

    @Override
    public void recordEvent(String eventName) {
        if (ResourceConstants.firebasePerformanceMonitoringEnabled) {
            timingLogger.startTrace2(eventName);
        }
    }

    @Override
    public void beginTiming(String eventName) {
        // Despite its name, this stops the named trace with a null status.
        recordTimingEvent(eventName, null);
    }

    @Override
    public void beginLoginTiming() {
        recordEvent(loginTimeKey);
    }

    @Override
    public void interruptLoginTiming() {
        if (ResourceConstants.firebasePerformanceMonitoringEnabled) {
            // Only tags the login trace; it is not stopped here, and failLoginTiming below behaves
            // the same way.
            timingLogger.setStatus(loginTimeKey, "interrupted");
        }
    }

    @Override
    public void completeLoginTiming() {
        recordTimingEvent(loginTimeKey,"success");
        loginTimeRecorded = true;
    }

    @Override
    public void failLoginTiming() {
        if (ResourceConstants.firebasePerformanceMonitoringEnabled) {
            timingLogger.setStatus(loginTimeKey, "failed");
        }
    }

    @Override
    public void beginFirstAccountsRendering() {
        if (loginTimeRecorded) {
            recordEvent(firstAccountsRenderingKey);
        }
    }

    @Override
    public void endFirstAccountsRendering() {
        if (loginTimeRecorded) {
            // Stops the rendering trace started in beginFirstAccountsRendering, then clears the
            // flag so later renderings are not timed.
            beginTiming(firstAccountsRenderingKey);
            loginTimeRecorded = false;
        }
    }

    @Override
    public void beginServiceMessage(String serviceMessageType) {
        if (ResourceConstants.firebasePerformanceMonitoringEnabled) {
            timingLogger.startTrace2(sendMessageKey);
            timingLogger.addAttribute2(sendMessageKey,"requestType", serviceMessageType);
        }
    }

    @Override
    public void beginServiceMessageTiming() {
        beginTiming(sendMessageKey);
    }

    @Override
    public void interruptServiceMessageTiming() {
        if (ResourceConstants.firebasePerformanceMonitoringEnabled) {
            // Discards the trace, so an interrupted message records no timing.
            timingLogger.discardTrace(sendMessageKey);
        }
    }

    @Override
    public void recordEncryptionStep(String encryptionStep) {
        if (ResourceConstants.firebasePerformanceMonitoringEnabled) {
            timingLogger.startTrace2(encryptionServiceKey);
            timingLogger.addAttribute2(encryptionServiceKey,"step", encryptionStep);
            if (firstEncryptionCall) {
                firstEncryptionCall = false;
                timingLogger.addAttribute2(encryptionServiceKey, "firstTime", "true");
            }
        }
    }

    @Override
    public void beginEncryptionTiming() {
        beginTiming(encryptionServiceKey);
    }

    private void recordTimingEvent(String eventName, String status) {
        if (ResourceConstants.firebasePerformanceMonitoringEnabled) {
            timingLogger.stopTrace2(eventName, status);
        }
    }
}
