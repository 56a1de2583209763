/*
 * Base class for API requests with JSON helpers, session-aware posting and response handlers. When
 * the session storage reports a logged-in user at construction, two handlers are added to the
 * error chain: one runs a triggered wizard, the other reports a non-allowed authorization status.
 * Each of them then re-executes the original request. Posts whose auth interceptor has an access
 * token are run through the HTTP auditing call, together with the token, session key and
 * parameters. Any other post goes straight to the parent client. Serialization and deserialization
 * failures are rethrown as IllegalStateException, so callers see unchecked errors.
 */
package com.cylavel.mfm;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.JsonBuilder;
import com.cylavel.common.lang.http.HttpResponse;
import com.cylavel.common.lang.http.RequestBuilder;
import com.cylavel.common.lang.http.RequestInterceptor;
import com.cylavel.mfm.analytics.AuditingCall;
import com.cylavel.mfm.auth.AuthComponent;
import com.cylavel.mfm.auth.BaseAuthInterceptor;
import com.cylavel.mfm.auth.SessionStorageGateway;
import com.cylavel.mfm.configurable_fields.Authenticator;
import com.cylavel.mfm.configurable_fields.json.ConfigurableFieldsDetails;
import com.cylavel.mfm.layered_security.VerificationStatusListener;
import com.cylavel.mfm.layered_security.json.VerificationStatus;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Named;

import org.json.JSONException;

public class MfmBaseRequest extends MwApiClient {
    @Inject @Named("Http")
    private AuditingCall httpTracker;

    protected MfmBaseRequest(String serviceUri) {
        // Without an explicit interceptor, the base auth interceptor is taken from the global
        // injector.
        this(serviceUri, ResourceUtils.injector.getInstance(BaseAuthInterceptor.class));
    }

    protected MfmBaseRequest(@Nullable String serviceUri, @Nullable RequestInterceptor interceptor) {
        super(serviceUri, interceptor);
        // Login state is checked only here, so a request built before login never gets these
        // handlers.
        if (ResourceUtils.injector.getInstance(SessionStorageGateway.class).isLoggedIn())
            errorHandlerChain
                .setNext(new WizardEventInterceptor())
                .setNext(new AuthorizationInterceptor());
    }

    protected static JsonBuilder toJsonObject(Object request) {
        try {
            // Serializes to a JSON string first and then re-parses it into a JsonBuilder; a
            // failure at either step becomes an IllegalStateException.
            return new JsonBuilder(toJson(request));
        }
        catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String toJson(Object request) {
        try {
            return JSON_MAPPER.writeValueAsString(request);
        }
        catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static <T> T fromJsonNode(@Nonnull ObjectNode node, Class<T> type) {
        try {
            // treeToValue can yield null, for example for a JSON null node, and that case is
            // rejected as well.
            T value = JSON_MAPPER.treeToValue(node, type);
            if (value == null)
                throw new IllegalStateException("Deserialized value must not be a null");
            return value;
        }
        catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The same for a response body given as text. */
    protected static <T> T fromJsonNode(@Nonnull String json, Class<T> type) {
        T value = parseJson(json, type);
        if (value == null)
            throw new IllegalStateException("Deserialized value must not be a null");
        return value;
    }

    public static <T extends StringStatusResponse> T checkSuccess(T result) {
        // The status must be exactly "Success", matching case; a null status also fails, and the
        // server's message is thrown to the caller.
        if (!"Success".equals(result.status))
            throw new ClientMessageException(result.message);
        return result;
    }

    @Override
    protected final String postJson(Object request, String relativeUri, @Nonnull JsonBuilder params) {
        return postStringWithParams(request, relativeUri, params, null);
    }

    @Override
    protected final String postStringWithParams(Object request, String relativeUri, @Nonnull JsonBuilder params,
        @Nullable String contentType) {

        // Only a BaseAuthInterceptor carries the session that supplies the token and the key.
        boolean hasAuthInterceptor = interceptor instanceof BaseAuthInterceptor;
        String sessionToken = hasAuthInterceptor ? ((BaseAuthInterceptor)interceptor).getSession().getAccessToken() : null;
        String sessionKey = hasAuthInterceptor ? ((BaseAuthInterceptor)interceptor).getSession().getSessionKey() : null;

        // A null access token, such as before login, skips auditing; both paths end in the
        // parent's post, and the cast is needed because the auditing call returns Object.
        return (String)(sessionToken == null
            ? super.postStringWithParams(request, relativeUri, params, contentType)
            : httpTracker.execute(
                sessionToken,
                sessionKey,
                params,
                () -> executeDirect(request, relativeUri, params, contentType)));
    }

    /**
     * The call the auditing wrapper runs, forwarding unchanged to the parent's post.
     */
    private Object executeDirect(Object request, String relativeUri, JsonBuilder params, String contentType) {
        return super.postStringWithParams(request, relativeUri, params, contentType);
    }


    /**
     * Treats a response carrying a "TriggeredWizardEvent" while authenticated as an error to
     * handle. It runs the wizard named in the event, then repeats the request.
     */
    private class WizardEventInterceptor extends MwResponseHandler {
        private final Set<String> eventTypes = com.google.common.collect.ImmutableSet.of("TriggeredWizardEvent");

        private final AuthComponent authService = ResourceUtils.injector.getInstance(AuthComponent.class);

        private final Authenticator configurableFields = ResourceUtils.injector.getInstance(Authenticator.class);

        private WizardEventInterceptor() {
            // Fails at construction if the injector gave no Authenticator.
            com.google.common.base.Preconditions.checkState(configurableFields != null);
        }

        @Override
        protected boolean isErrorResponse(MwResponse response) {
            // Authentication is checked first, and a response with no event never matches.
            return authService.isAuthenticated() && response.event != null && eventTypes.contains(response.event.type);
        }

        @Override
        protected HttpResponse handleResponse(MwResponse mwResponse, HttpResponse httpResponse, RequestBuilder request) {
            if (mwResponse.event.type.equals("TriggeredWizardEvent")) {
                // The wizard id comes from the event's details node; a null deserialization result
                // throws through fromJsonNode.
                String wizardId = fromJsonNode(mwResponse.event.details, ConfigurableFieldsDetails.class).wizardId;
                configurableFields.authenticate(wizardId);
                // The repeated request's response replaces the one that triggered the wizard.
                return execute(null, request);
            }

            return httpResponse;
        }
    }

    /**
     * Handles responses whose authorization status is set and is not ALLOWED while the user is
     * authenticated: the verification listener is told, then the request is repeated.
     */
    private class AuthorizationInterceptor extends MwResponseHandler {
        private final AuthComponent authService = ResourceUtils.injector.getInstance(AuthComponent.class);
        private final VerificationStatusListener layeredSecurity = ResourceUtils.injector.getInstance(VerificationStatusListener.class);

        @Override
        protected boolean isErrorResponse(MwResponse response) {
            // A missing status is never treated as an error, so ordinary responses pass through.
            return response.authorizationStatus != null
                && response.authorizationStatus != VerificationStatus.ALLOWED
                && authService.isAuthenticated();
        }

        @Override
        protected HttpResponse handleResponse(MwResponse response, HttpResponse httpResponse, RequestBuilder request) {
            layeredSecurity.onVerificationStatus(response.verificationId, response.authorizationStatus);
            return execute(null, request);
        }
    }
}
