/*
 * Body of the auth POST, extending the session field with credentials, device data, tokens and
 * flow settings.
 */
package com.cylavel.mfm.auth.json;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Jackson leaves every null field out of the JSON, so only the fields that are set get sent.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AuthRequest
    extends AuthSessionRequest {
    public String login;
    public String password;
    public AuthDeviceInfo device;
    public AuthUserInfo localUserData;
    public String activationId;
    public String refreshToken;
    public String scope;
    public String authFlowType;
    public AuthDeviceSecurityInfo deviceSecurity;
}
