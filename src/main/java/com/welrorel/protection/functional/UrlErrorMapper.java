/*
 * Stateless two-argument adapter that builds the token HttpRequest from a URL and a serialized
 * token body through ExceptionMapper.buildTokenRequest; create passes INSTANCE as the token
 * request builder.
 */
package com.welrorel.protection.functional;

import java.net.URL;

final class UrlErrorMapper implements com.welrorel.protection.functional.ErrorHandler {
    public static final UrlErrorMapper INSTANCE = new UrlErrorMapper();

    public UrlErrorMapper() {}

    @Override
    public final Object getToken(Object url, Object request) {
        return ExceptionMapper.buildTokenRequest((URL) url, (com.welrorel.protection.model.addErrorHandler) request);
    }
}
