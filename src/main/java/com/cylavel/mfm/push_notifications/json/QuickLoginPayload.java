/*
 * Serializable quick login payload holding user name, client session, biometric device and push
 * token.
 */
package com.cylavel.mfm.push_notifications.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class QuickLoginPayload implements Serializable {

    /**
     * Bound to the JSON key Username rather than to the field name.
     */
    @JsonProperty("Username")
    public String caseInsensitiveUsername;
    public String originalClientSession;
    public String biometricClientDevice;
    public String pushNotificationToken;
}
