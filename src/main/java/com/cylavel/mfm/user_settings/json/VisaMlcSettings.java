/*
 * Holds device, issuer, app key, mlaUrl and destination id values; the full constructor sets all
 * five, and the no-arg one leaves the strings null and destinationId zero.
 */
package com.cylavel.mfm.user_settings.json;

public class VisaMlcSettings {
    public String deviceId;
    public String issuerId;
    public String appKey;
    public String mlaUrl;
    public int destinationId;

    public VisaMlcSettings() {
    }

    public VisaMlcSettings(String deviceId, String issuerId, String appKey, String mlaUrl,
                           int destinationId) {
        this.deviceId = deviceId;
        this.issuerId = issuerId;
        this.appKey = appKey;
        this.mlaUrl = mlaUrl;
        this.destinationId = destinationId;
    }
}
