/*
 * Base class for HTTP API clients. Each helper builds a request from the base URL and a path,
 * sends it through execute, and returns the body as a string or as bytes. execute ties the call to
 * a cancel scope keyed by the caller's cancel target and runs the request through the optional
 * interceptor. On a non-successful status it calls the three error hooks in order, closes the
 * response and throws HttpResponseException. Subclasses change error handling by overriding the
 * hooks.
 */
package com.cylavel.mfm;

import com.cylavel.common.lang.JsonBuilder;
import com.cylavel.common.lang.http.HttpMethod;
import com.cylavel.common.lang.http.HttpResponse;
import com.cylavel.common.lang.http.RequestBuilder;
import com.cylavel.common.lang.http.RequestInterceptor;
import com.cylavel.common.system.SystemEventBus;

import java.io.File;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class HttpApiClient {

    @Nullable
    protected final String baseUrl;

    @Nullable
    protected final RequestInterceptor interceptor;

    protected HttpApiClient(@Nullable String baseUrl, @Nullable RequestInterceptor interceptor) {
        this.baseUrl = baseUrl;
        this.interceptor = interceptor;
    }

    /**
     * Unlike getBytes, this sets no method explicitly.
     */
    protected final String getString(Object cancelTarget, String url) {
        return execute(cancelTarget, buildUrl(url)).body.asString();
    }

    protected final String postString(Object cancelTarget, String url) {
        return execute(cancelTarget, buildUrl(url)
            .withMediaType(RequestBuilder.BODY_MEDIA_TYPE)
            .withMethod(HttpMethod.POST))
            .body
            .asString();
    }

    /**
     * The token is sent as the request password, and the builder's JSON text becomes the body.
     */
    protected String postStringWithParams(Object cancelTarget, String url, @Nonnull JsonBuilder body, @Nullable String token) {
        return execute(
            cancelTarget,
            buildUrl(url)
                .withMediaType(RequestBuilder.BODY_MEDIA_TYPE)
                .withMethod(HttpMethod.POST)
                .withPassword(token)
                .withBody(body.toString()))
            .body
            .asString();
    }

    protected String postJson(Object cancelTarget, String url, @Nonnull JsonBuilder body) {
        return execute(
            cancelTarget,
            buildUrl(url)
                .withMediaType(RequestBuilder.BODY_MEDIA_TYPE)
                .withMethod(HttpMethod.POST)
                .withBody(body.toString()))
            .body
            .asString();
    }

    /**
     * The body object is turned into JSON text with MfmBaseRequest.toJson before it is sent.
     */
    protected String postObject(Object cancelTarget, String url, @Nonnull Object body) {
        return execute(
            cancelTarget,
            buildUrl(url)
                .withMediaType(RequestBuilder.BODY_MEDIA_TYPE)
                .withMethod(HttpMethod.POST)
                .withBody(MfmBaseRequest.toJson(body)))
            .body
            .asString();
    }

    protected final String postFile(Object cancelTarget, String url, File file) {
        return execute(cancelTarget, buildUrl(url)
            .withMediaType(RequestBuilder.BODY_MEDIA_TYPE)
            .withMethod(HttpMethod.POST)
            .withFile(file))
            .body
            .asString();
    }

    protected final byte[] getBytes(Object cancelTarget, String url) {
        return execute(cancelTarget,
            buildUrl(url).withMethod(HttpMethod.GET))
            .body
            .asBytes();
    }

    protected HttpResponse execute(Object cancelTarget, RequestBuilder httpRequest) {
        // Ties the request to cancelTarget for the length of the call. The finally below always
        // leaves the scope, even when the request or a hook throws.
        SystemEventBus.enterCancelScope(cancelTarget);
        HttpResponse httpResponse = null;
        try {
            // With an interceptor, the request returned by intercept2 is executed instead of the
            // original one.
            httpResponse = interceptor != null ?
                interceptor.intercept2(httpRequest).execute() :
                httpRequest.execute();

            if (!httpResponse.isSuccessful()) {
                // Closing in finally releases the response even if a hook throws, so callers only
                // ever receive successful responses.
                try {
                    onBeforeError(httpResponse);
                    onError(httpResponse);
                    onAfterError(httpResponse);
                    throw new HttpResponseException(httpResponse);
                } finally {
                    httpResponse.close();
                }
            }
        } finally {
            SystemEventBus.exitCancelScope();
        }
        // A successful response is returned unclosed, and the helpers above read its body
        // directly.
        return httpResponse;
    }

    private RequestBuilder buildUrl(String path) {
        // A base 'B' and path 'p' give 'B/p'. With a null base URL, the path is used as the full
        // URL.
        return new RequestBuilder(baseUrl != null ? baseUrl + "/" + path : path);
    }

    /**
     * Extension point.
     */
    protected void onBeforeError(HttpResponse r) {
    }

    /**
     * Extension point.
     */
    protected void onError(HttpResponse r) {
    }

    /**
     * Extension point.
     */
    protected void onAfterError(HttpResponse r) {
    }

}
