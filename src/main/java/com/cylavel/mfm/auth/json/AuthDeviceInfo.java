/*
 * Device description sent in AuthRequest.device: app and OS versions, hardware identity,
 * installation and unique ids, push token and user agent.
 */
package com.cylavel.mfm.auth.json;

public class AuthDeviceInfo {
    public String appVersion;
    public String installationId;
    public String make;
    public String manufacturer;
    public String model;
    public String name;
    public String os;
    public String osVersion;
    public String platform;
    public String pushToken;
    public String uniqueId;
    public String userAgent;
}
