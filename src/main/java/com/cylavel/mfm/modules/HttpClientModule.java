/*
 * Guice module that binds HttpClientService to one inert instance. Requests pass through
 * unchanged. The cached response, last response and base URL are null, and isConnected is false.
 * Async fetch, offline switching and cache clearing do nothing. Its lifecycle reports active,
 * closed and ready all as true, and its reset does nothing.
 */
package com.cylavel.mfm.modules;

import android.util.Pair;

import com.google.inject.AbstractModule;
import com.cylavel.common.lang.Lifecycle;
import com.cylavel.common.lang.function.Consumer2;
import com.cylavel.common.lang.http.HttpClientService;
import com.cylavel.common.lang.http.RequestBuilder;

import okhttp3.Interceptor;

public class HttpClientModule extends AbstractModule {
    @Override
    protected void configure() {

        HttpClientService service = new HttpClientService() {
            private Lifecycle lifecycle = new Lifecycle() {
                @Override
                public boolean isActive() {
                    return true;
                }

                @Override
                public boolean isClosed() {
                    return true;
                }

                @Override
                public boolean isReady() {
                    return true;
                }

                @Override
                public void reset() {

                }
            };

            @Override
            public Lifecycle getSettings() {
                return lifecycle;
            }

            @Override
            public RequestBuilder intercept2(RequestBuilder builder) {
                return builder;
            }

            @Override
            public Interceptor getCachedResponse(String path) {
                return null;
            }

            @Override
            public void clearCache() {

            }

            // The callback is never invoked, so a caller relying on it receives no result.
            @Override
            public void fetchAsync(String path, Consumer2<Pair<String, String>> callback) {

            }

            @Override
            public void setOffline(boolean state, String url) {

            }

            @Override
            public Interceptor getLastResponse() {
                return null;
            }

            @Override
            public boolean isConnected() {
                return false;
            }

            @Override
            public String getBaseUrl() {
                return null;
            }
        };
        // toInstance shares this one object with every injection of HttpClientService.
        bind(HttpClientService.class).toInstance(service);
    }
}
