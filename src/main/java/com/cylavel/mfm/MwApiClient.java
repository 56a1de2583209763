/*
 * Sends REST calls through the base HTTP client and turns server error replies into exceptions or
 * session actions. The constructor builds the endpoint from the configured server URL, the API
 * version and a suffix. After each call, execute inspects JSON bodies in two passes: a plain
 * string "Error" field, then a structured MwResponse that goes through the handler chain. The base
 * class's error hooks handle maintenance mode and HTTP 401, which can end the session through
 * SessionController. createMapper and JSON_MAPPER hold the shared Jackson setup that parseJson
 * uses.
 */
package com.cylavel.mfm;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.node.JsonNodeType;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.RuntimeIoException;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.common.lang.http.HttpResponse;
import com.cylavel.common.lang.http.RequestBuilder;
import com.cylavel.common.lang.http.RequestInterceptor;
import com.cylavel.common.system.RequestScope;
import com.cylavel.mfm.auth.MaintenanceModeException;
import com.cylavel.mfm.auth.SessionStorageGateway;
import com.cylavel.mfm.auth.json.ErrorResponse;
import com.cylavel.mfm.iws.SessionConfig;
import org.apache.commons.lang3.StringUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Date;

import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * Performs HTTP requests to the REST API and handles its error responses.
 */
public class MwApiClient extends HttpApiClient {

    private static final String API_VERSION_LEGACY = "v2.4";
    private static final String API_VERSION_CURRENT = "v3.3";

    /**
     * Shared mapper for every parse in this class: the base setup plus skipping null fields on
     * output and a modifier for enum deserialization.
     */
    public static final ObjectMapper JSON_MAPPER = createMapper()
        .setSerializationInclusion(JsonInclude.Include.NON_NULL)
        .registerModule(new SimpleModule().setDeserializerModifier(new EnumDeserializerModifier()));

    /**
     * Kept separate from JSON_MAPPER so callers can get the base setup without those two extras.
     * Properties are matched in UpperCamelCase and ignoring case, unknown properties are skipped,
     * and Joda LocalDate, Date and Enum get custom (de)serializers.
     */
    public static ObjectMapper createMapper() {
        return new ObjectMapper()
            .setPropertyNamingStrategy(PropertyNamingStrategy.UPPER_CAMEL_CASE)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true)
            .registerModule(new SimpleModule()
                .addDeserializer(org.joda.time.LocalDate.class, new LocalDateDeserializer())
                .addDeserializer(Date.class, new DateDeserializer())
                .addSerializer(org.joda.time.LocalDate.class, new LocalDateSerializer())
                .addSerializer(Date.class, new DateSerializer())
                .addSerializer(Enum.class, new EnumNameSerializer())
            );
    }

    @Inject
    protected SessionConfig iwsSettings;

    @Inject
    private SessionController sessionHandler;

    protected final MwResponseHandler errorHandlerChain = new MwErrorHandler();

    /**
     * Looked up from the service registry once, when the client is constructed.
     */
    private final SessionStorageGateway authSession = ResourceUtils.ServiceRegistry
        .getInstance(SessionStorageGateway.class);
    /**
     * Snapshot of the session's scoped values taken at construction; onError compares it by
     * identity with the current value.
     */
    private final RequestScope.ScopedValues currentToken = authSession.getScopedValues();

    public MwApiClient(@Nullable String urlSuffix, @Nullable RequestInterceptor creds) {
        // The base URL is null when no server URL is configured. Otherwise it is the server URL,
        // then getApiVersion(), then "rest/", then urlSuffix, joined as path parts.
        super(
            ResourceUtils.ServiceRegistry.getInstance(SessionConfig.class).serverUrl == null
                ? null
                : TextUtil.joinPath(
                    ResourceUtils.ServiceRegistry.getInstance(SessionConfig.class).serverUrl,
                    getApiVersion(),
                    "rest/",
                    urlSuffix
                ),
            creds
        );
    }

    @Nullable
    public static <T> T parseJson(@Nullable String json, Class<T> type) {
        try {
            // An empty or null string gives null instead of a parse error; Jackson I/O failures
            // are rethrown unchecked.
            return StringUtils.isEmpty(json) ? null : JSON_MAPPER.readValue(json, type);
        } catch (IOException e) {
            throw new RuntimeIoException(e);
        }
    }

    @Override
    protected HttpResponse execute(Object payload, RequestBuilder builder) {
        HttpResponse response = super.execute(payload, builder);
        // Only JSON bodies are inspected; any other content type is returned unchanged.
        if (isJsonResponse(response)) {
            try {
                // Reads the "Error" field only when its value is a JSON string. An object-valued
                // or missing field falls through to the MwResponse pass below.
                final JsonNode errorNode = JSON_MAPPER
                    .readTree(response.body.closeAndGet())
                    .get("Error"); // try as simple text first
                if (errorNode != null && errorNode.getNodeType() == JsonNodeType.STRING) {
                    throw new ClientMessageException(response.statusCode, errorNode.textValue());
                }
            } catch (IOException e) {
                // an expected case. just move on
            }
            MwResponse pojo = parseJson(response.body.closeAndGet(), MwResponse.class);
            if (pojo != null) {
                // Handlers may throw, or return a replacement response that is then returned to
                // the caller.
                response = errorHandlerChain.process(pojo, response, builder);
            }
        }
        return response;
    }

    @Override
    protected void onError(HttpResponse response) {
        super.onError(response);
        // A 401 always ends in TokenExpiredException. The session is logged out only if it still
        // holds the scoped values captured when this client was built, so a reply to a client from
        // an earlier session does not log out a newer one.
        if (response.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            if (currentToken != null
                && currentToken == authSession.getScopedValues()) {
                sessionHandler.logoutTokenExpired();
            }
            throw new TokenExpiredException("Session token has been expired");
        }
    }

    @Override
    protected void onBeforeError(HttpResponse response) {
        // Runs the maintenance check through the base class's pre-error hook.
        handleMaintenance(response);
    }

    private void handleMaintenance(HttpResponse response) {
        final String msg = extractErrorMessage(response);
        // The match ignores case, so "maintenance mode" in reason or errorMessage also triggers
        // the logout and the exception.
        if ("Maintenance Mode".equalsIgnoreCase(msg)) {
            sessionHandler.logoutWithMessage(msg);
            throw new MaintenanceModeException(msg);
        }
    }

    @Nullable
    public static String extractErrorMessage(HttpResponse response) {
        try {
            // If the body does not parse, parses to null, or has no reason and an empty errors
            // list, the throwable is swallowed and null is returned.
            return reasonOrFirstError(parseJson(response.body.closeAndGet(), ErrorResponse.class));
        } catch (Throwable ignored) {
            return null;
        }
    }

    protected static String reasonOrFirstError(ErrorResponse err) {
        // Prefers reason; otherwise uses the message of the first error in the list.
        return err.reason == null ? err.errors.get(0).errorMessage : err.reason;
    }

    /**
     * Handles an error sent by the server. Throws a {@link ClientMessageException} unless it is a maintenance mode or
     * user lockout error.
     *
     * @param error error descriptor sent by the server
     */
    protected void handleApiError(MwResponse.MwError error) {
        switch (error.type) {
            case MAINTENANCE_MODE_ERROR:
                // Maintenance and lockout do not throw, so handleResponse returns the original
                // response after the session action.
                sessionHandler.logoutWithMessage(error.message);
                break;
            case USER_LOCKOUT_ERROR:
                sessionHandler.showLockoutScreen();
                break;
            case SESSION_NOT_FOUND_ERROR:
                sessionHandler.logoutSessionNotFound();
                // Throws with an empty message after logging out.
                throw new ClientMessageException("");
            default:
                Integer code = null;
                try {
                    // A non-numeric or null code leaves code null: "403" becomes 403, while "E12"
                    // becomes null.
                    code = Integer.valueOf(error.code);
                } catch (NumberFormatException ignored) {
                }
                throw new ClientMessageException(code, error.message);
        }
    }

    private static boolean isJsonResponse(HttpResponse response) {
        // MediaType.parse returns null for a malformed header, which makes the check false.
        // Comparing only type and subtype means parameters such as a charset don't affect the
        // match.
        okhttp3.MediaType ct = response.contentType == null ? null : okhttp3.MediaType.parse(response.contentType);
        return ct != null && RequestBuilder.JSON_TYPE.subtype().equals(ct.subtype()) && RequestBuilder.JSON_TYPE.type().equals(ct.type());
    }

    /**
     * Only handler in errorHandlerChain. No next handler is set, so the chain ends here.
     */
    private class MwErrorHandler extends MwResponseHandler {

        @Override
        protected boolean isErrorResponse(MwResponse response) {
            return response.error != null;
        }

        @Override
        protected HttpResponse handleResponse(MwResponse response, HttpResponse httpResponse, RequestBuilder request) {
            // An error without a type uses the HTTP status code instead of the server's code
            // string.
            if (response.error.type == null) {
                throw new ClientMessageException(httpResponse.statusCode, response.error.message);
            }
            handleApiError(response.error);
            return httpResponse;
        }

    }

    /**
     * Reads the apiV3Enabled flag on each call, so the version in new URLs follows the current
     * session config.
     */
    public static String getApiVersion() {
        return ResourceUtils.ServiceRegistry.getInstance(SessionConfig.class).apiV3Enabled
            ? API_VERSION_CURRENT : API_VERSION_LEGACY;
    }

}
