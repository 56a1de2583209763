/*
 * Session request that adds a channel id and a PIN to the session field.
 */
package com.cylavel.mfm.auth.json;

public class PinAuthSessionRequest
        extends AuthSessionRequest {
    public String channelId;
    public String pin;
}
