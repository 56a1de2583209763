/*
 * Runs the middleware sign-in as a chain of POSTs to the auth endpoint. authenticateWithScope
 * sends the first AuthRequest, and later calls answer the extra action in each AuthResponse
 * through the agreement, PIN, OTP channel, DS member or client-auth methods. Every request passes
 * through sendAuthSession, which keeps the latest response's session id in the session field. The
 * agreement, PIN and DS member steps therefore depend on an earlier call on the same instance. The
 * overridden error hooks turn middleware error types and failed HTTP answers into specific
 * exceptions.
 */
package com.cylavel.mfm.auth;

import com.cylavel.common.android.AndroidConstants;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.common.lang.http.HttpMethod;
import com.cylavel.common.lang.http.HttpResponse;
import com.cylavel.common.lang.http.RequestBuilder;
import com.cylavel.mfm.AccountsLoader;
import com.cylavel.mfm.AccountsStore;
import com.cylavel.mfm.ActivationId;
import com.cylavel.mfm.BlockedByWarningCodesOnMemberAccountsException;
import com.cylavel.mfm.ClientMessageException;
import com.cylavel.mfm.ConvertedUserException;
import com.cylavel.mfm.MemberCredentials;
import com.cylavel.mfm.MfmBaseRequest;
import com.cylavel.mfm.MwApiClient;
import com.cylavel.mfm.MwResponse;
import com.cylavel.mfm.ParamMap;
import com.cylavel.mfm.ServiceStatus;
import com.cylavel.mfm.auth.json.AgreementAuthSessionRequest;
import com.cylavel.mfm.auth.json.AsAuthSessionRequest;
import com.cylavel.mfm.auth.json.AuthDeviceInfo;
import com.cylavel.mfm.auth.json.AuthDeviceSecurityInfo;
import com.cylavel.mfm.auth.json.AuthRequest;
import com.cylavel.mfm.auth.json.AuthResponse;
import com.cylavel.mfm.auth.json.AuthSessionRequest;
import com.cylavel.mfm.auth.json.AuthUserInfo;
import com.cylavel.mfm.auth.json.ClientAuthRequest;
import com.cylavel.mfm.auth.json.ErrorResponse;
import com.cylavel.mfm.auth.json.PinAuthSessionRequest;
import com.cylavel.mfm.push_notifications.PushTokenSource;
import com.cylavel.mfm.security.CryptoService;
import com.cylavel.mfm.security.http.Attachment;

import java.net.HttpURLConnection;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * The middleware authenticator with the support multiple authentication steps.
 */
@UserScoped
public class MwMultiStepAuthService extends MwApiClient {

    public enum AuthType {
        NORMAL,
        /**
         * DEVICE_SECURITY has no case in authenticateWithScope's switch, so it sends only the base
         * request with its device and security info.
         */
        DEVICE_SECURITY,
        REFRESH_TOKEN,
        WIZARD_FLOW
    }

    @Inject
    private ParamMap headersProvider;

    @ActivationId
    @Inject
    private String activationId;

    @Inject
    private DeviceSecurityInfoProvider deviceSecurityProvider;

    @Inject
    private AccountsLoader credentialsStore;

    @Inject
    private Provider<AuthTokenManager> authSessionProvider;

    @Inject
    private Provider<MemberCredentials> memberSessionProvider;

    @Inject
    private CryptoService cryptoService;

    @Inject
    private AccountsStore settingsStore;

    @Inject
    private Provider<AuthSessionState> sessionStateProvider;

    @Inject
    private AgreementUpdater agreementUpdater;

    @Inject
    private AgreementStatusProvider agreementStatusProvider;

    private final Object sessionLock = new Object();
    /**
     * Null until the first auth response arrives; the agreement, PIN and DS member steps send it
     * back.
     */
    private String session;

    @Inject
    private PushTokenSource pushTokenProvider;

    public MwMultiStepAuthService() {
        super("auth", null);
    }

    /** Authentication. */
    public AuthResponse authenticate(AuthType authType) {
        return authenticateWithScope(authType, AuthScope.OFX);
    }

    public AuthResponse authenticateWithScope(AuthType authType, AuthScope authScope) {
        // Every auth request goes to this URL, so sign-in stops here with a ClientMessageException
        // when it is not configured.
        if (iwsSettings.middlewareUrl == null)
            throw new ClientMessageException("This app version requires the MFM middleware. Please configure this URL to proceed with login.");

        // Every auth type starts from this request; buildDeviceSecurityInfo returns null on
        // failure, which leaves deviceSecurity null.
        AuthRequest authRequest = buildAuthRequest(authScope, headersProvider.getValues(), activationId, pushTokenProvider.get(), deviceSecurityProvider.buildDeviceSecurityInfo());
        // Only the NORMAL placeholder path sets it, to the stored token used as the basic
        // password.
        String password = null;

        switch (authType) {
            case NORMAL:
                // In secure mode a credentials handshake comes first, and a reply asking for
                // CREDENTIALS is answered with client auth and returned. A
                // CredentialsRequiredException, raised in onAfterError for the
                // "MFMMW:CredentialsRequired" code, falls through to the placeholder path below.
                // Any other extra action makes authenticateWithCredentials throw
                // IllegalStateException, which is not caught here.
                if (iwsSettings.secure) {
                    try {
                        AuthResponse response = authenticateWithCredentials(authRequest);
                        return authenticateWithClientAuth(response);
                    } catch (CredentialsRequiredException ex) {
                        //we don't have user credentials yet, use placeholders instead
                    }
                }
                // The body carries the literal "${password}" placeholder, while the real stored
                // token is passed separately as the basic password for withPassword. Non-secure
                // NORMAL sign-in always comes straight here.
                authRequest.login = credentialsStore.getUserId();
                authRequest.password = "${password}";
                password = credentialsStore.getToken();
                break;
            case REFRESH_TOKEN: {
                // Sends the current AuthTokenManager's access token in the refreshToken field.
                authRequest.refreshToken = authSessionProvider.get().getAccessToken();
                break;
            }
            case WIZARD_FLOW: {
                authRequest.authFlowType = "Wizard";
                break;
            }
        }
        // Reports the agreement status last stored in the session state, which is null until
        // something sets it.
        authRequest.localUserData = new AuthUserInfo();
        authRequest.localUserData.agreementStatus = sessionStateProvider.get().agreementStatus;
        return sendAuthSession(authRequest, password);
    }



    /**
     * Shared by the user and PUBLIC flows. Device fields are looked up by header key, so a key
     * missing from the map leaves its field null. The scope goes out lowercased: OFX as "ofx",
     * PUBLIC as "public".
     */
    static AuthRequest buildAuthRequest(AuthScope scope, Map<String, String> headers, String activationId, String pushToken, AuthDeviceSecurityInfo deviceSecurityInfo) {
        AuthRequest request = new AuthRequest();
        request.activationId = activationId;
        request.scope = scope.name().toLowerCase();
        AuthDeviceInfo device = new AuthDeviceInfo();
        device.platform = "android";
        device.appVersion = headers.get("X-AppVersion");
        device.installationId = AndroidConstants.installationId;
        device.uniqueId = AndroidConstants.installationId;
        device.manufacturer = headers.get("X-DeviceManufacturer");
        device.make = headers.get("X-DeviceMake");
        device.model = headers.get("X-DeviceModel");
        device.name = headers.get("BluetoothName");
        device.os = headers.get("X-DeviceOsName");
        device.osVersion = headers.get("X-DeviceOsVersion");
        device.userAgent = headers.get("UserAgent");
        device.pushToken = pushToken;
        request.device = device;
        request.deviceSecurity = deviceSecurityInfo;
        return request;
    }

    /** Agreement acceptance. */
    public AuthResponse authenticateWithAgreement(AgreementStatus agreementStatus) {
        AgreementAuthSessionRequest request = new AgreementAuthSessionRequest();
        request.acceptance = agreementStatus;
        // Sends back the session stored from the last response, so this must follow an earlier
        // call on this instance; the PIN and DS member steps below work the same way.
        request.session = session;
        return sendAuthSession(request, null);
    }

    /** Continues the given authentication session. */
    public AuthResponse authenticateWithSession(String session) {
        AuthSessionRequest request = new AuthSessionRequest();
        // Uses the caller's session rather than the stored field, as authenticateWithOtpChannel
        // also does.
        request.session = session;
        return sendAuthSession(request, null);
    }

    /** PIN authentication. */
    public AuthResponse authenticateWithPin(String pin) {
        PinAuthSessionRequest request = new PinAuthSessionRequest();
        request.pin = pin;
        request.session = session;
        return sendAuthSession(request, null);
    }

    /** Select the PIN authentication channel. */
    public AuthResponse authenticateWithOtpChannel(String channelId, String session) {
        PinAuthSessionRequest request = new PinAuthSessionRequest();
        request.channelId = channelId;
        request.session = session;
        return sendAuthSession(request, null);
    }

    /** DS member/account selection. */
    public AuthResponse authenticateWithDsMember(String dsMember) {
        AsAuthSessionRequest request = new AsAuthSessionRequest();
        request.dsMember = dsMember;
        request.session = session;
        return sendAuthSession(request, null);
    }

    /**
     * Single exit for every auth request. It builds the POST, runs it under AUTHENTICATING, parses
     * the body and stores its session before decryptResponse runs. A response without a session id
     * sets the stored one to null, so a later agreement, PIN or DS member step would send null.
     */
    AuthResponse sendAuthSession(Object requestBean, String basicPassword) {
        RequestBuilder httpRequest = buildAuthHttpRequest(iwsSettings.middlewareUrl, requestBean, headersProvider.getValues(), basicPassword);
        HttpResponse response = execute(ServiceStatus.AUTHENTICATING, httpRequest);
        AuthResponse authResponse = parseJson(response.body.closeAndGet(), AuthResponse.class);
        synchronized (sessionLock) {
            session = authResponse.session;
        }
        return cryptoService.decryptResponse(authResponse);
    }

    private AuthResponse authenticateWithCredentials(AuthRequest request) {
            AuthResponse response = sendAuthSession(request, null);
            // Only a reply asking for CREDENTIALS lets the caller continue with client auth.
            if (response.extraActionId != AuthExtraAction.CREDENTIALS) {
                throw new IllegalStateException();
            }
            return response;
    }

    public AuthResponse authenticateWithClientAuth(AuthResponse response) {
        // Signs the server's data1 with the stored user id, token and installation id. It then
        // maps the Attachment onto the request: name to login, value2 to password, type to data2,
        // format to data3 and charset to tag. It answers the given response's session, not the
        // stored field.
        Attachment data = cryptoService.signClientAuth(response.data1, credentialsStore.getUserId(), credentialsStore.getToken(), AndroidConstants.installationId);
        ClientAuthRequest clientAuthRequest = new ClientAuthRequest();
        clientAuthRequest.login = data.name;
        clientAuthRequest.password = data.value2;
        clientAuthRequest.data2 = data.type;
        clientAuthRequest.data3 = data.format;
        clientAuthRequest.tag = data.charset;
        clientAuthRequest.session = response.session;
        clientAuthRequest.localUserData = new AuthUserInfo();
        clientAuthRequest.localUserData.agreementStatus = sessionStateProvider.get().agreementStatus;
        return sendAuthSession(clientAuthRequest, null);
    }


    @Override
    protected void handleApiError(MwResponse.MwError error) {
        // OTP and converted-user errors become their own exceptions at once; lockout runs the base
        // handling first, and any other type gets only the base handling.
        switch (error.type) {
            case OTP_CHANNELS_NOT_FOUND_ERROR:
                throw new OtpChannelsNotFoundException();

            case OTP_DELIVERY_ERROR:
                throw new OtpDeliveryException();

            case CONVERTED_USER_AUTHENTICATION_ERROR:
                throw new ConvertedUserException(error.message);

            case USER_LOCKOUT_ERROR:
                // The lockout screen is shown; the sign-in ends here rather than going on with the error's empty answer.
                super.handleApiError(error);
                throw new ClientMessageException(error.message);
        }
        super.handleApiError(error);
    }

    @Override
    protected void onError(HttpResponse response) {}

    /**
     * Never returns normally, because every branch throws. Checks run in order: credentials
     * required (secure mode only), expired session, HTTP 401, then the rest. For example, a 401
     * with body code "DS:BlockedByWarningCodesOnMemberAccounts" gives
     * BlockedByWarningCodesOnMemberAccountsException. A 401 with no extracted message gives
     * AuthenticationFailedException with the fixed 401 text.
     */
    @Override
    protected void onAfterError(HttpResponse response){
        String m = extractErrorMessage(response);

        throwIfCredentialsRequired(response);
        throwIfSessionExpired(response);
        if (response.isUnauthorized()) {
            if (isBlockedByWarningCodes(response)) {
                throw new BlockedByWarningCodesOnMemberAccountsException(m);
            }
            throw new AuthenticationFailedException(response.statusCode, LangUtils.orDefault(m, "Authentication failed (HTTP 401)"));
        }

        // A 500 swaps the server text for the configured serverErrorMessage; if that is null, a
        // bare RuntimeException is thrown instead.
        if (response.statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) m = iwsSettings.serverErrorMessage;
        throw m == null ? new RuntimeException() : new ClientMessageException(response.statusCode, m);
    }

    private void throwIfCredentialsRequired(HttpResponse response) {
            if (!iwsSettings.secure) {
                return;
            }
            MwResponse mwResponse = parseJson(response.body.closeAndGet(), MwResponse.class);
            // A body without an error object, or with another code, passes on to the next check.
            if (mwResponse.error != null && "MFMMW:CredentialsRequired".equals(mwResponse.error.code)) {
                throw new CredentialsRequiredException(mwResponse.message);
            }
    }

    static RequestBuilder buildAuthHttpRequest(String urlPrefix, Object authServiceRequest, Map<String, String> headersToAdd, String basicPassword) {
        // Builds the URL from the prefix, the API version and "/rest/auth", then copies X-Latitude
        // and X-Longitude into the Latitude and Longitude headers. It posts the request bean as
        // JSON. PublicAuthService calls it with a null password.
        return new RequestBuilder(TextUtil.joinPath(urlPrefix, getApiVersion(), "/rest/auth"))
                .withMediaType(RequestBuilder.MEDIA_TYPE_JSON)
                .withHeader("Latitude", headersToAdd.get("X-Latitude"))
                .withHeader("Longitude", headersToAdd.get("X-Longitude"))
                .withBody(MfmBaseRequest.toJson(authServiceRequest))
                .withPassword(basicPassword)
                .withMethod(HttpMethod.POST);
    }

    /**
     * Any failure while reading or parsing the body, such as a null parse result, counts as not
     * blocked, so the caller falls back to AuthenticationFailedException.
     */
    private static boolean isBlockedByWarningCodes(HttpResponse response) {
        try {
            String responseBody = response.body.closeAndGet();

            ErrorResponse o = parseJson(responseBody, ErrorResponse.class);

            return "DS:BlockedByWarningCodesOnMemberAccounts".equals(o.code);
        } catch (Throwable ignore) { // Failed to parse JSON.
            return false;
        }
    }

    /**
     * Maps the "MFMMW:AuthSessionExpired" code to SessionExpiredException with the HTTP status and
     * the text from reasonOrFirstError.
     */
    private static void throwIfSessionExpired(HttpResponse response) {
        ErrorResponse errorResponse = parseJson(response.body.closeAndGet(), ErrorResponse.class);
        if ("MFMMW:AuthSessionExpired".equals(errorResponse.code)) {
            throw new SessionExpiredException(response.statusCode, reasonOrFirstError(errorResponse));
        }
    }
}
