/*
 * Guice setup for the REST API used through Retrofit. It binds SessionErrorHandler and the named
 * Retrofit auditing call, and builds Retrofit service proxies over one shared OkHttp client. The
 * auth interceptor adds the bearer token and member token headers to each request and turns 204
 * responses into 200 with an empty JSON object.
 */
package com.cylavel.mfm.mvp.di;

import com.google.inject.AbstractModule;
import com.google.inject.name.Names;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.common.lang.http.HttpClientService;
import com.cylavel.common.system.StoragePaths;
import com.cylavel.mfm.MwApiClient;
import com.cylavel.mfm.ResourceConstants;
import com.cylavel.mfm.analytics.AuditingCall;
import com.cylavel.mfm.analytics.AuditingRequestCall;
import com.cylavel.mfm.auth.AuthTokenManager;
import com.cylavel.mfm.iws.IwsHosts;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.mvp.SessionErrorHandler;
import com.cylavel.mfm.network.RetrofitFactory;
import com.cylavel.mfm.network.client.HttpClientFactory;
import org.apache.commons.lang3.StringUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Guice module for the Retrofit based IWS API.
 */
public class ApiModule extends AbstractModule {
    //shared HTTP client for IWS requests, built on first use
    private static OkHttpClient httpClient;

    @Override
    public void configure() {
        // Untargeted binding; Guice takes the scope from the class's own annotation.
        bind(SessionErrorHandler.class);
        //Retrofit based API requests
        bind(AuditingCall.class).annotatedWith(Names.named("Retrofit"))
                                .to(AuditingRequestCall.class);
    }

    protected <T> T createService(SessionConfig sessionConfig, StoragePaths paths,
                                  Class<T> serviceClass,
                                  HttpClientService httpClientService)
            throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException {
        // The client is built once, from the first caller's config, paths and the last-response
        // interceptor of httpClientService; later calls reuse it, so their sessionConfig only
        // affects the base URL below.
        if (httpClient == null) {
            httpClient = buildHttpClient(sessionConfig, paths,
                    authInterceptor(),
                    httpClientService.getLastResponse());
        }
        // Joins the configured base URL, the API version, "rest" and a "/" segment so the base
        // ends in a slash, as Retrofit requires of a base URL.
        String baseUrl = TextUtil.joinPath(sessionConfig.baseUrl,
                MwApiClient.getApiVersion(), "rest", "/");
        return RetrofitFactory.createRetrofit(httpClient, baseUrl).create(serviceClass);
    }

    private Interceptor authInterceptor() {
        return chain -> addAuthHeaders(chain);
    }

    /**
     * Allows injection of Auth header on each request when authorization is present.
     */
    private static Response addAuthHeaders(Interceptor.Chain chain) throws IOException {
        // Looked up on each request rather than captured, so a token or session key that changes
        // after the client is built is still sent.
        final AuthTokenManager authTokenManager =
                ResourceUtils.ServiceRegistry.getInstance(AuthTokenManager.class);
        final Request.Builder requestBuilder = chain.request().newBuilder();
        // Each header is added only when its value is non-empty; getToken() is called twice, so it
        // must return a non-null object both times.
        if (!StringUtils.isEmpty(authTokenManager.getToken().token)) {
            requestBuilder.addHeader("Authorization",
                    "Bearer " + authTokenManager.getToken().token);
        }
        if (!StringUtils.isEmpty(authTokenManager.getSessionKey())) {
            requestBuilder.addHeader("X-MemberToken", authTokenManager.getSessionKey());
        }
        Response response = chain.proceed(requestBuilder.build());
        // Turn a 204 No Content response into a 200 response with an empty JSON object body.
        if (response.code() == HttpURLConnection.HTTP_NO_CONTENT) {
            // Example: a 204 with no body is returned as a 200 whose body is {} and whose
            // content-type is application/json; every other status passes through unchanged.
            final ResponseBody body =
                    ResponseBody.create(MediaType.parse("application/json; charset=utf-8"),
                            new JSONObject().toString());
            response = response.newBuilder().body(body).header("content-type", "application/json")
                               .code(HttpURLConnection.HTTP_OK)
                               .build();
        }
        return response;
    }

    protected static OkHttpClient buildHttpClient(SessionConfig config, StoragePaths paths,
                                                  Interceptor authenticationInterceptor,
                                                  Interceptor networkInterceptor)
            throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException {
        // Passes the fixed host list, the session's network settings and client options, and the
        // certificate-pinning switch to the factory along with both interceptors.
        return HttpClientFactory
                .createClient(IwsHosts.HOSTS, config.networkConfig.settings, config.clientOptions,
                        ResourceConstants.pinCertificatesEnabled,
                        paths, authenticationInterceptor, networkInterceptor);
    }
}
