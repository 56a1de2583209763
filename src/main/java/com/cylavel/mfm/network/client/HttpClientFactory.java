/*
 * Builds OkHttp clients with shared timeouts, an in-memory cookie jar, optional interceptors and
 * optional certificate pinning. createClient loads pin sets from storage and passes them to
 * buildClient, which assembles the client and, when pinning is on, installs a
 * PinningHostnameVerifier and then gives it a chain cleaner taken from the finished client.
 */
package com.cylavel.mfm.network.client;

import com.cylavel.common.system.StoragePaths;
import com.cylavel.mfm.network.PinningHostnameVerifier;

import java.net.CookieManager;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;

public class HttpClientFactory {

    private HttpClientFactory() {
    }

    public static OkHttpClient createClient(
            Collection<String> excludeHosts,
            String includeOther,
            Integer timeoutSec,
            boolean enablePinning,
            StoragePaths storagePaths,
            Interceptor interceptor,
            @Nullable Interceptor networkInterceptor) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        Throwable failure = null;

        Set<String> pinnedHashesIws = new HashSet<>();
        Set<String> pinnedHashesOther = new HashSet<>();
        if (enablePinning) {
            // A load error is kept in failure instead of thrown; a pin set not yet loaded stays
            // empty, so hosts checked against it fail verification.
            try {
                pinnedHashesIws = PinningHostnameVerifier.loadPinnedCertificates(storagePaths, "pinned_certificates/iws/");
                pinnedHashesOther = PinningHostnameVerifier.loadPinnedCertificates(storagePaths, "pinned_certificates/others/");
            } catch (Exception e) {
                failure = e;
            }
        }

        return buildClient(
                timeoutSec,
                enablePinning,
                pinnedHashesIws,
                pinnedHashesOther,
                excludeHosts,
                includeOther,
                failure,
                interceptor,
                networkInterceptor
        );
    }

    public static OkHttpClient buildClient(
            Integer timeoutSec,
            boolean enablePinning,
            Set<String> pinnedHashesIws,
            Set<String> pinnedHashesOther,
            @Nullable Collection<String> excludeHosts,
            String includeOther,
            @Nullable Throwable failure,
            @Nullable Interceptor interceptor,
            @Nullable Interceptor preNetworkInterceptor) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        OkHttpClient.Builder okHttpClient =
                new OkHttpClient.Builder()
                        .connectTimeout(timeoutSec, TimeUnit.SECONDS)
                        .readTimeout(timeoutSec, TimeUnit.SECONDS)
                        .writeTimeout(timeoutSec, TimeUnit.SECONDS)
                        .cookieJar(new JavaNetCookieJar(new CookieManager()));

        if (interceptor != null) {
            // Application interceptors see each call once, while the network interceptor runs for
            // each network request, including redirects and retries.
            okHttpClient.addInterceptor(interceptor);
        }

        if (preNetworkInterceptor != null) {
            okHttpClient.addNetworkInterceptor(preNetworkInterceptor);
        }

        PinningHostnameVerifier pinningHostnameVerifier = null;
        if (enablePinning) {
            // excludeHosts become the hosts checked against pinnedHashesIws, and includeOther
            // gives the host rules for pinnedHashesOther.
            pinningHostnameVerifier = new PinningHostnameVerifier(pinnedHashesIws, pinnedHashesOther, includeOther, excludeHosts);
            pinningHostnameVerifier.failure = failure;
            okHttpClient.hostnameVerifier(pinningHostnameVerifier);
        }

        OkHttpClient httpClient = okHttpClient.build();
        if (enablePinning) {
            // The chain cleaner needs the built client's SSL socket factory, so it can only be set
            // after build, and this must happen before any connection to a pinned host.
            pinningHostnameVerifier.setCertificateChainCleaner(okhttp3.internal.platform.Platform.get().buildCertificateChainCleaner(httpClient.sslSocketFactory()));
        }

        return httpClient;
    }
}
