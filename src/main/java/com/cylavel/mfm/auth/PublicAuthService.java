/*
 * Performs the application-wide PUBLIC sign-in in one request. It reuses MwMultiStepAuthService's
 * static builders with no basic password and runs the request itself, outside that client's
 * execute and error hooks. A failed response becomes a ClientMessageException with the extracted
 * message, or a bare RuntimeException when none is found. A successful body is parsed and
 * decrypted, and nothing is cached, so each call sends a new request.
 */
package com.cylavel.mfm.auth;

import com.cylavel.common.lang.http.HttpResponse;
import com.cylavel.common.lang.http.RequestBuilder;
import com.cylavel.mfm.ActivationId;
import com.cylavel.mfm.ClientMessageException;
import com.cylavel.mfm.MfmBaseRequest;
import com.cylavel.mfm.ParamMap;
import com.cylavel.mfm.auth.json.AuthRequest;
import com.cylavel.mfm.auth.json.AuthResponse;
import com.cylavel.mfm.iws.IwsScoped;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.push_notifications.PushTokenSource;
import com.cylavel.mfm.security.CryptoService;

import javax.inject.Inject;

@IwsScoped
public class PublicAuthService {

    @Inject
    private SessionConfig iwsSettings;

    @ActivationId
    @Inject
    private String activationId;

    @Inject
    private ParamMap headersProvider;

    @Inject
    private DeviceSecurityInfoProvider deviceSecurityProvider;

    @Inject
    private PushTokenSource pushTokenProvider;

    @Inject
    private CryptoService cryptoService;

    /** Application-wide authentication. */
    public AuthResponse authenticatePublic() {

        if (iwsSettings.middlewareUrl == null)
            throw new ClientMessageException("This app version requires the MFM middleware. Please configure this URL to proceed with login.");

        // The device security info is null here if building it failed.
        AuthRequest authRequest = MwMultiStepAuthService.buildAuthRequest(AuthScope.PUBLIC,
                headersProvider.getValues(), activationId,
                pushTokenProvider.get(),
                deviceSecurityProvider.buildDeviceSecurityInfo());
        RequestBuilder httpRequest = MwMultiStepAuthService.buildAuthHttpRequest(iwsSettings.middlewareUrl, authRequest,
                headersProvider.getValues(), null);
        HttpResponse response = httpRequest.execute();

        if (!response.isSuccessful()) {
            String message = MwMultiStepAuthService.extractErrorMessage(response);
            throw message == null ? new RuntimeException() : new ClientMessageException(response.statusCode, message);
        }

        // Unlike sendAuthSession, the response's session id is not kept anywhere.
        return cryptoService.decryptResponse(MfmBaseRequest.parseJson(response.body.closeAndGet(), AuthResponse.class));
    }
}
