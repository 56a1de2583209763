/*
 * Sends a refresh token to the "refresh" endpoint and returns the parsed response. An interceptor
 * copies the latitude and longitude from the session values into request headers.
 */
package com.cylavel.mfm.refresh;

import com.cylavel.common.lang.JsonBuilder;
import com.cylavel.common.lang.http.RequestBuilder;
import com.cylavel.common.lang.http.RequestInterceptor;
import com.cylavel.mfm.MwApiClient;
import com.cylavel.mfm.MwErrorException;
import com.cylavel.mfm.MwResponse;
import com.cylavel.mfm.ParamMap;
import com.cylavel.mfm.refresh.json.RefreshTokenResponse;

import java.util.Map;

import javax.inject.Inject;

public class RefreshTokenService extends MwApiClient {
    @Inject
    public RefreshTokenService(ParamMap session) {
        super("refresh", new LocationHeaderInterceptor(session));
    }

    /**
     * The argument is sent as the RefreshToken field. The reply is parsed once as MwResponse to
     * check for an error, which is thrown as MwErrorException, and then parsed again as
     * RefreshTokenResponse.
     */
    public RefreshTokenResponse buildUrl(String regCode) {
        final String responseJson = postJson(null, "",
                new JsonBuilder()
                        .putString("RefreshToken", regCode));

        MwResponse response = parseJson(responseJson, MwResponse.class);
        if (response.error != null) {
            throw new MwErrorException(response.error);
        }

        return parseJson(responseJson, RefreshTokenResponse.class);
    }

    /**
     * Reads the session values each time it intercepts, so the headers carry the X-Latitude and
     * X-Longitude values current at that moment.
     */
    static class LocationHeaderInterceptor implements RequestInterceptor {
        private final ParamMap session;

        LocationHeaderInterceptor(ParamMap session) {
            this.session = session;
        }
        @Override
        public RequestBuilder intercept2(RequestBuilder request) {
            Map<String,String> values = session.getValues();

            // Adds location header
            request.withHeader("Latitude", values.get("X-Latitude"));
            request.withHeader("Longitude", values.get("X-Longitude"));
            return request;
        }
    }
}
