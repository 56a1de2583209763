// Stand-in for the Finsphere MLA location SDK, which can't be had here: a plain location service that reports no locations to a server.
package com.finsphere.mla;

public enum MLANotificationType {
    LOCATION_PROVIDER_ENABLED,
    LOCATION_PROVIDER_DISABLED,
    LOCATION_UPDATE_FAILED,
    INVALID_DEVICEID,
    INVALID_DEVICE_TYPE,
    INVALID_APPKEY
}
