/*
 * Extends the shared API module to bind the network payload source and to build the Retrofit
 * service through the inherited createService from session config, storage paths and the HTTP
 * client service.
 */
package com.cylavel.mfm.ondot_cardhub.di;

import com.google.inject.Provides;
import com.cylavel.common.lang.http.HttpClientService;
import com.cylavel.common.system.StoragePaths;
import com.cylavel.mfm.auth.UserScoped;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.mvp.di.ApiModule;
import com.cylavel.mfm.ondot_cardhub.data.network.api.ApiSsoPayloadSource;
import com.cylavel.mfm.ondot_cardhub.data.network.api.ApiSsoPayloadSourceImpl;
import com.cylavel.mfm.ondot_cardhub.data.network.api.OndotCardhubMwApiService;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public class NetworkModule extends ApiModule {
    @Override
    public void configure() {
        // Runs the parent's bindings first so the shared API wiring stays in place next to the
        // binding added here.
        super.configure();
        // No scope is given in this binding; ApiSsoPayloadSourceImpl carries its own user-scope
        // annotation.
        bind(ApiSsoPayloadSource.class).to(ApiSsoPayloadSourceImpl.class);
    }

    /**
     * One service instance per user scope; the declared key and algorithm exceptions pass through
     * from createService, and Guice reports them as a provisioning failure.
     */
    @Provides
    @UserScoped
    public OndotCardhubMwApiService provideApiService(SessionConfig sessionConfig, StoragePaths storagePaths, HttpClientService httpClientService) throws KeyManagementException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        return createService(sessionConfig, storagePaths, OndotCardhubMwApiService.class, httpClientService);
    }
}
