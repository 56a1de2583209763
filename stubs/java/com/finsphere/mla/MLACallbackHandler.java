// Stand-in for the Finsphere MLA location SDK, which can't be had here: a plain location service that reports no locations to a server.
package com.finsphere.mla;

import android.content.Context;

public interface MLACallbackHandler {
    String getIssuerId();

    String getDeviceId();

    String getAppKey();

    int getDestinationId();

    Context getApplicationContext();

    void onMLANotificationReceived(MLANotificationType notificationType);

    String getMlaUrl();

    boolean isMLAServiceEnabled();
}
