/*
 * Contract for an HTTP client service that also decorates RequestBuilder instances, because it
 * extends RequestInterceptor. It exposes a base URL, connectivity, offline switching with
 * prepopulated contents, cached entries per URL, an asynchronous fetch that reports a pair of
 * strings to a callback, cache clearing and its settings.
 */
package com.cylavel.common.lang.http;

import android.util.Pair;

import com.cylavel.common.lang.Lifecycle;
import com.cylavel.common.lang.function.Consumer2;

import okhttp3.Interceptor;

public interface HttpClientService extends RequestInterceptor {
    String getBaseUrl();

    void setOffline(boolean online, String prepopulatedContents);

    Interceptor getLastResponse();

    boolean isConnected();

    Interceptor getCachedResponse(String url);

    void fetchAsync(String url, Consumer2<Pair<String, String>> observer);

    void clearCache();

    Lifecycle getSettings();

    /** The service puts the API guard's interceptor in the requests. */
    default boolean isApiGuardEnabled() {
        // True whenever getLastResponse returns a non-null interceptor; implementations decide the
        // answer only through that method.
        return getLastResponse() != null;
    }
}
