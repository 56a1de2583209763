/*
 * Sends one authentication call to the "auth" endpoint. authenticate builds an AuthRequest with
 * OFX scope from the injected parameter values, the activation id, the current push token and
 * freshly built device security info. It marks wizard-flow requests, posts the request, and parses
 * the body as an AuthResponse.
 */
package com.cylavel.mfm.auth;

import com.cylavel.common.lang.http.HttpResponse;
import com.cylavel.mfm.ActivationId;
import com.cylavel.mfm.MwApiClient;
import com.cylavel.mfm.ParamMap;
import com.cylavel.mfm.auth.json.AuthRequest;
import com.cylavel.mfm.auth.json.AuthResponse;
import com.cylavel.mfm.iws.IwsScoped;
import com.cylavel.mfm.push_notifications.PushTokenSource;

import javax.inject.Inject;

/**
 * Client that posts authentication requests to the "auth" endpoint.
 */
@IwsScoped
public class AuthSessionClient extends MwApiClient {
    @Inject @ActivationId private String activationId;
    @Inject private ParamMap params;
    @Inject private PushTokenSource pushTokenProvider;
    @Inject private DeviceSecurityInfoProvider securityInfoProvider;

    @Inject private AuthSessionClient() {
        super(null, null);
    }

    /**
     * Empty override, so this client adds no handling of its own for error responses.
     */
    @Override protected void onError(HttpResponse response) {}

    public AuthResponse authenticate(MwMultiStepAuthService.AuthType authType) {
        AuthRequest authRequest = MwMultiStepAuthService.buildAuthRequest(
            AuthScope.OFX,
            params.getValues(),
            activationId,
            pushTokenProvider.get(),
            securityInfoProvider.buildDeviceSecurityInfo());

        // Only WIZARD_FLOW changes the request; every other type leaves authFlowType as
        // buildAuthRequest produced it.
        switch(authType) {
            case WIZARD_FLOW:
                authRequest.authFlowType = "wizard";
                break;
            default:
                break;
        }

        return parseJson(postObject(null, "auth", authRequest), AuthResponse.class);
    }
}
