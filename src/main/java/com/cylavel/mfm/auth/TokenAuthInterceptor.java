/*
 * Adds a "Token" Authorization header to each request and fetches that token from the service's
 * token endpoint the first time it is needed. The nested factory keeps one instance per base-URL
 * key, so each key fetches and reuses its own token. intercept2 runs the fetch under the
 * instance's monitor, so concurrent requests wait for a single fetch.
 */
package com.cylavel.mfm.auth;

import com.cylavel.common.lang.http.RequestBuilder;
import com.cylavel.common.lang.http.RequestInterceptor;
import com.cylavel.common.system.SystemEventBus;
import com.cylavel.mfm.AccountsLoader;
import com.cylavel.mfm.MemberCredentials;
import com.cylavel.mfm.ServiceStatus;
import com.cylavel.mfm.iws.SessionConfig;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

import org.json.JSONArray;
import org.json.JSONException;

public final class TokenAuthInterceptor implements RequestInterceptor {
    private static final Integer TOKEN_ERROR_CODE = 40102;

    @Inject private AccountsLoader credentials;
    @Inject private MemberCredentials clientKeyProvider;

    /**
     * Taken from SessionConfig.label and used as the middle path segment of the token URL.
     */
    private final String serviceId;

    /**
     * Set only by the factory after construction: key K and label L give the URL K/L/token.
     */
    private String baseUrl;
    private String token;

    @Inject private TokenAuthInterceptor(SessionConfig iwsConfig) {
        serviceId = iwsConfig.label;
    }


    @Override public RequestBuilder intercept2(RequestBuilder request) {
        synchronized (this) {
            ensureAuthenticated();

            request.withHeader("Authorization", "Token " + token);
            return request;
        }
    }


    /**
     * Returns at once when a token is cached, so a successful fetch happens once per instance,
     * while a failed fetch leaves token null and the next request tries again.
     */
    private void ensureAuthenticated() {
        if (token != null) {
            return;
        }

        // Pushes the AUTHENTICATING status for the duration of the fetch; the finally block pops
        // it on success or failure.
        SystemEventBus.pushStatus(ServiceStatus.AUTHENTICATING);
        try {
            String url = baseUrl + "/" + serviceId + "/token";
            String r = new RequestBuilder(url)
                .withBasicAuth(credentials.getUserId(), "${password}")
                .withPassword(clientKeyProvider.getPassphrase())
                .executeForString();
            // the response is a bare JSON string literal
            JSONArray ja = new JSONArray("["+r+"]");
            // Wrapping the body in brackets lets JSONArray parse and unescape the quoted string,
            // and a malformed body surfaces as an IllegalStateException.
            token = ja.getString(0);
        } catch (JSONException ex) {
            throw new IllegalStateException(ex);
        } finally {
            SystemEventBus.popStatus();
        }
    }

    @MemberScoped public static class TokenAuthInterceptorFactory {
        @Inject private Provider<TokenAuthInterceptor> tokenProvider;
        private final Map<String, TokenAuthInterceptor> instancesByKey = new HashMap<>();

        /**
         * Creates, wires and caches an instance the first time a key is seen; later calls with the
         * same key return that instance and its cached token.
         */
        public TokenAuthInterceptor getOrCreate(String key) {
            TokenAuthInterceptor instance = instancesByKey.get(key);
            if (instance == null) {
                instance = tokenProvider.get();
                instance.baseUrl = key;
                instancesByKey.put(key, instance);
            }
            return instance;
        }
    }
}
