/*
 * Copies the status, media type, charset, URL, headers and cookies of a response into final
 * fields, and wraps the body in a ResponseBody that controls how it is read. It can be built from
 * an OkHttp Response or from a Result2, and both constructors fill the same fields. Closing the
 * response closes the body.
 */
package com.cylavel.common.lang.http;

import static java.net.HttpURLConnection.HTTP_MULT_CHOICE;
import static java.net.HttpURLConnection.HTTP_OK;
import static java.net.HttpURLConnection.HTTP_UNAUTHORIZED;

import com.cylavel.mfm.security.http.Header;
import com.cylavel.mfm.security.http.Result2;

import java.io.Closeable;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import okhttp3.Response;
import okhttp3.Cookie;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;

/**
 * Simple wrapper over raw http response.
 */
public final class HttpResponse implements Closeable {
    public final int statusCode;

    public final String statusMessage;

    @Nullable
    public final String contentType;

    @Nullable
    public final String charset;

    public final String url;

    public final ResponseBody body;

    public final Map<String, String> headers;

    @Nonnull
    public final List<Cookie> challenges;

    public HttpResponse(Response response) {
        this.statusCode = response.code();
        this.statusMessage = response.message();

        MediaType mediaType = response.body().contentType();
        // Keeps only type and subtype and drops the parameters: "text/html; charset=utf-8" gives
        // contentType "text/html" and charset "UTF-8".
        this.contentType = (mediaType == null) ? null : mediaType.type() + "/" + mediaType.subtype();
        Charset charset = (mediaType == null) ? null : mediaType.charset();
        this.charset = (charset != null) ? charset.name() : null;

        this.url = response.request().url().toString();

        this.body = new ResponseBody(response.body());

        this.challenges = Cookie.parseAll(response.request().url(), response.headers());
        headers = new HashMap<>();
        // Headers.get returns the last value for a name, so a header that repeats, such as two
        // Set-Cookie lines, keeps only the second here, while challenges above still parses both.
        for (String name : response.headers().names()) {
            headers.put(name, response.headers().get(name));
        }
    }

    public HttpResponse(Result2 result) {
        this.statusCode = result.code;
        this.statusMessage = result.message;

        // MediaType.parse yields null for a malformed type, which leaves contentType and charset
        // null and the body without a media type.
        MediaType mediaType = (result.contentType == null) ? null : MediaType.parse(result.contentType);
        this.contentType = (mediaType == null) ? null : mediaType.type() + "/" + mediaType.subtype();
        Charset charset = (mediaType == null) ? null : mediaType.charset();
        this.charset = (charset != null) ? charset.name() : null;

        this.url = result.url;
        this.body = new ResponseBody(okhttp3.ResponseBody.create(mediaType, result.body));

        headers = new HashMap<>();
        Headers.Builder headerBuilder = new Headers.Builder();
        // The builder keeps every header, repeats included, for the cookie parsing below; the map
        // keeps only the last value per name.
        for (Header header : result.headers) {
            headerBuilder.add(header.name, header.value);
            headers.put(header.name, header.value);
        }

        // HttpUrl.get throws IllegalArgumentException for a malformed URL, so result.url must be a
        // valid http or https URL.
        challenges = Cookie.parseAll(HttpUrl.get(url), headerBuilder.build());
    }

    public boolean isSuccessful() {
        return isSuccessful(statusCode);
    }

    public boolean isUnauthorized() {
        return statusCode == HTTP_UNAUTHORIZED;
    }

    @Override
    public void close() {
        body.close();
    }

    /**
     * Only 2xx counts as success: 200 and 299 pass, 199 and 300 (HTTP_MULT_CHOICE) fail.
     */
    public static boolean isSuccessful(int code) {
        return code >= HTTP_OK && code < HTTP_MULT_CHOICE;
    }

    /**
     * Closing first leaves an unread body in byte-stream mode, so a later body.string() or
     * body.bytes() throws IllegalStateException; read the body before this call if its content is
     * needed.
     */
    public HttpResponse closeAndGet() {
        close();
        return this;
    }
}
