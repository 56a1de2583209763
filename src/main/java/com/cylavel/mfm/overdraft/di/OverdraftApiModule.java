/*
 * Guice module for the network layer. It keeps the base ApiModule bindings and maps the
 * OverdraftApi contract to its implementation. It also builds the Retrofit service once per user
 * scope from the session config, storage paths and HTTP client service.
 */
package com.cylavel.mfm.overdraft.di;

import com.google.inject.Provides;
import com.cylavel.common.lang.http.HttpClientService;
import com.cylavel.common.system.StoragePaths;
import com.cylavel.mfm.auth.UserScoped;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.mvp.di.ApiModule;
import com.cylavel.mfm.overdraft.data.network.api.OverdraftApi;
import com.cylavel.mfm.overdraft.data.network.api.OverdraftApiImpl;
import com.cylavel.mfm.overdraft.data.network.api.OverdraftMwApiService;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public class OverdraftApiModule extends ApiModule {

    @Override
    public void configure() {
        // Runs the base module's configuration first so its bindings stay in place alongside the
        // one added here.
        super.configure();
        bind(OverdraftApi.class).to(OverdraftApiImpl.class);
    }

    @Provides
    @UserScoped
    public OverdraftMwApiService provideOverdraftMwApiService(SessionConfig sessionConfig, StoragePaths storagePaths, HttpClientService publicHttpClientService)
            throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        // Any of the declared security exceptions raised while building the client escapes this
        // method and fails provisioning of the service.
        return createService(sessionConfig, storagePaths, OverdraftMwApiService.class, publicHttpClientService);
    }

}
