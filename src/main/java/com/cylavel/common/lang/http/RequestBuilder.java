/*
 * Collects a URL, method, headers, an optional body or file, form parameters and basic-auth
 * tokens, then sends them with execute. Each with-method changes this instance and returns it, so
 * calls chain. With no form parameters, execute builds an OkHttp request and runs it itself; once
 * any form parameter is set, the whole builder goes to the injected CryptoService instead.
 * Connectivity is checked before sending and again after an I/O failure, to pick the exception
 * thrown.
 */
package com.cylavel.common.lang.http;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.webkit.WebViewHelper;
import com.cylavel.common.lang.RuntimeIoException;
import com.cylavel.common.system.HttpCallFactory;
import com.cylavel.mfm.security.CryptoService;
import com.cylavel.mfm.security.http.Header;
import com.cylavel.mfm.security.http.RequestPayload;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.MediaType;

public class RequestBuilder {
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json");

    public static final String FORM_URLENCODED_CONTENT_TYPE = "application/x-www-form-urlencoded";

    // The media types under the names callers use.
    public static final MediaType BODY_MEDIA_TYPE = JSON_MEDIA_TYPE, JSON_TYPE = JSON_MEDIA_TYPE, MEDIA_TYPE_JSON = JSON_MEDIA_TYPE;
    public static final MediaType FORM_MEDIA_TYPE = MediaType.parse(FORM_URLENCODED_CONTENT_TYPE);

    /**
     * At most one of body and file is set, because withBody and withFile each clear the other.
     */
    private byte[] body;
    private File file;

    private HttpMethod method = HttpMethod.GET;
    private final Map<String, String> headers = new HashMap<>();
    private Map<String, String> formParams = new HashMap<>();
    /**
     * Holds tokens whose password was the literal "${password}"; toPayload hands them over as
     * placeholders.
     */
    private List<String> basicAuthTokens = new ArrayList<>();

    public final String url;
    private MediaType mediaType;

    public RequestBuilder(String url) {
        this.url = url;

        headers.put("User-Agent", ResourceUtils.userAgent);
        // These are added after the User-Agent header, so a User-Agent from WebViewHelper replaces
        // the default one.
        headers.putAll(WebViewHelper.getHeaders());

        ResourceUtils.injector.injectMembers(this);
    }

    public RequestBuilder withMethod(HttpMethod method) {
        this.method = method;
        return this;
    }

    /**
     * Any form parameter, this one included, makes execute go through CryptoService.
     */
    public RequestBuilder withPassword(String password) {
        if (password != null) {
            formParams.put("${password}", password);
        }
        return this;
    }

    /**
     * Arguments alternate key and value: ("a", "1", "b", null) stores only a=1, and an odd count
     * throws ArrayIndexOutOfBoundsException on the last key.
     */
    public RequestBuilder withFormParams(String... keyValues) {
        for (int i = 0; i < keyValues.length; i++) {
            String key = keyValues[i];
            String value = keyValues[++i];
            if (value != null) {
                formParams.put(key, value);
            }
        }
        return this;
    }

    /**
     * Null, empty or whitespace values are ignored, so this cannot remove a header; a repeated key
     * replaces the earlier value.
     */
    public RequestBuilder withHeader(String key, String value) {
        if (StringUtils.isNotBlank(value)) {
            headers.put(key, value);
        }
        return this;
    }

    public RequestBuilder withBasicAuth(String user, String password) {
        // User "u" and password "p" encode "u:p" in UTF-8 as "dTpw", which is sent as "Basic
        // dTpw".
        String token = Base64.encodeBase64String((user + ":" + password).getBytes(com.google.common.base.Charsets.UTF_8));
        if ("${password}".equals(password)) {
            basicAuthTokens.add(token);
        }
        return withHeader("Authorization", "Basic " + token);
    }

    public RequestBuilder withMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public RequestBuilder withBody(String body) {
        this.body = (body == null) ? null : body.getBytes(com.google.common.base.Charsets.UTF_8);
        this.file = null;
        return this;
    }

    public RequestBuilder withFile(File file) {
        this.file = file;
        this.body = null;
        return this;
    }

    @Nonnull
    public HttpResponse execute() {
        // Checked before anything is built, so an offline device fails at once with
        // NoInternetConnectionException.
        if (!AndroidUtils.isNetworkConnected()) {
            throw new NoInternetConnectionException();
        }
        else {
            Request.Builder requestBuilder = new Request.Builder().url(url);

            RequestBody requestBody = null;

            String methodName = method.toString();
            if ((body == null) && (file == null)) {
                // Without a body or file, only methods that OkHttp says must carry a body get an
                // empty one; among HttpMethod's values that is POST.
                if (okhttp3.internal.http.HttpMethod.requiresRequestBody(method.toString())) {
                    requestBody = RequestBody.create(mediaType, "");
                }
            }
            else {
                requestBody = (body == null) ? RequestBody.create(mediaType, file) : RequestBody.create(mediaType, body);
            }

            // OkHttp's method() throws IllegalArgumentException when GET is given a body, so
            // withBody or withFile need another method.
            requestBuilder = requestBuilder.method(methodName, requestBody);

            for (Map.Entry<String, String> header : headers.entrySet()) {
                requestBuilder.header(header.getKey(), header.getValue());
            }

            try {
                // With no form parameters, the built request runs through the injected
                // HttpCallFactory inside Firebase Performance tracing; otherwise this builder is
                // passed whole to CryptoService.
                return formParams.isEmpty() ?
                        new HttpResponse(FirebasePerfOkHttpClient.execute(ResourceUtils.injector.getInstance(HttpCallFactory.class).newCall(requestBuilder.build()))) :
                        ResourceUtils.injector.getInstance(CryptoService.class).execute(this);
            }
            catch (IOException e) {
                // Connectivity is checked again to tell a lost connection apart from other I/O
                // failures.
                if (AndroidUtils.isNetworkConnected()) {
                    throw new RuntimeIoException(e);
                }
                else {
                    throw new NoInternetConnectionException();
                }
            }
        }
    }

    public String executeForString() {
        HttpResponse response = execute();
        try {
            // Any status outside 2xx throws a RuntimeException with no message; the finally block
            // closes the response on both paths, and after a string read that close leaves the
            // body alone.
            if (!response.isSuccessful()) {
                throw new RuntimeException();
            }
            return response.body.string();
        }
        finally {
            response.close();
        }
    }

    public RequestPayload toPayload() {
        RequestPayload payload = new RequestPayload();
        payload.baseUrl = url;
        payload.method = method.toString();

        // A file body is not included; only byte bodies go into the payload.
        payload.body = (body == null) ? null : new String(body, com.google.common.base.Charsets.UTF_8);

        if (mediaType != null) {
            payload.contentType = mediaType.toString();
        }

        payload.headers = new ArrayList<>();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            payload.headers.add(new Header(entry.getKey(), entry.getValue()));
        }

        // The form parameter map and the token list are shared, not copied, so later builder calls
        // also change the payload.
        payload.variables = formParams;
        payload.placeholders = basicAuthTokens;
        return payload;
    }
}
