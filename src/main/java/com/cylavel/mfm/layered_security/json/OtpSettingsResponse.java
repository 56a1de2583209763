/*
 * Adds an expiration timeout and a password length to the attempts response; both stay -1 when the
 * JSON lacks them.
 */
package com.cylavel.mfm.layered_security.json;

public class OtpSettingsResponse extends AttemptsCountResponse {

    public int passwordExpirationTimeout = -1;

    public int passwordLength = -1;

}
