// Stand-in for the Finsphere MLA location SDK, which can't be had here: a plain location service that reports no locations to a server.
package com.finsphere.mla;

import android.content.Context;
import android.location.LocationManager;

import com.finsphere.mla.logging.LogMessage;
import com.finsphere.mla.logging.LogType;
import com.finsphere.mla.logging.MLALogEventListener;

import java.util.ArrayList;
import java.util.List;

public class MLAService {
    private final List<MLALogEventListener> logListeners = new ArrayList<>();
    private boolean running;
    private MLACallbackHandler registration;

    MLAService() {
    }

    public synchronized boolean isServiceRunning() {
        return running;
    }

    public synchronized void addLogListener(MLALogEventListener listener) {
        if (!logListeners.contains(listener)) {
            logListeners.add(listener);
        }
    }

    public synchronized void startService(MLACallbackHandler handler) {
        if (!handler.isMLAServiceEnabled()) {
            log(LogType.INFO, "MLA service is disabled by the host app");
            return;
        }
        if (isBlank(handler.getDeviceId())) {
            log(LogType.ERROR, "MLA service not started: no device id");
            handler.onMLANotificationReceived(MLANotificationType.INVALID_DEVICEID);
            return;
        }
        if (isBlank(handler.getAppKey())) {
            log(LogType.ERROR, "MLA service not started: no app key");
            handler.onMLANotificationReceived(MLANotificationType.INVALID_APPKEY);
            return;
        }
        running = true;
        registration = handler;
        log(LogType.INFO, "MLA service started for issuer " + handler.getIssuerId());
        LocationManager locationManager = (LocationManager) handler.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        boolean providerEnabled = locationManager != null
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        handler.onMLANotificationReceived(providerEnabled
                ? MLANotificationType.LOCATION_PROVIDER_ENABLED : MLANotificationType.LOCATION_PROVIDER_DISABLED);
    }

    /** The host's registration (issuer, device, app key, URL) that the running service works under, else null. */
    public synchronized MLACallbackHandler registration() {
        return running ? registration : null;
    }

    public synchronized void stopService() {
        if (running) {
            running = false;
            log(LogType.INFO, "MLA service stopped");
        }
    }

    private void log(LogType type, String message) {
        LogMessage logMessage = new LogMessage(type, message);
        for (MLALogEventListener listener : logListeners) {
            listener.onMLALogEvent(logMessage);
        }
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
