/*
 * Guice module for the video chat network layer. It extends ApiModule for shared setup and binds
 * the remote API and VideoChatBase implementations in user scope. It also provides
 * MfmMwApiService, built by the inherited createService from the session config, storage paths and
 * HTTP client service.
 */
package com.cylavel.mfm.video_chat.di;

import com.google.inject.Provides;
import com.cylavel.common.lang.http.HttpClientService;
import com.cylavel.common.system.StoragePaths;
import com.cylavel.mfm.auth.UserScoped;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.mvp.di.ApiModule;
import com.cylavel.mfm.video_chat.data.base.VideoChatBase;
import com.cylavel.mfm.video_chat.data.base.VideoChatBaseImpl;
import com.cylavel.mfm.video_chat.data.network.api.MfmMwApiService;
import com.cylavel.mfm.video_chat.data.network.api.VideoChatRemoteApi;
import com.cylavel.mfm.video_chat.data.network.api.VideoChatRemoteApiImpl;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public class VideoChatNetworkModule extends ApiModule {
	@Override
	public void configure() {
		// Runs the parent module's configuration before these bindings are added.
		super.configure();

		bind(VideoChatRemoteApi.class).to(VideoChatRemoteApiImpl.class).in(UserScoped.class);
		bind(VideoChatBase.class).to(VideoChatBaseImpl.class).in(UserScoped.class);
	}

	@UserScoped
	@Provides
	public MfmMwApiService provideMfmMwApiService(
			SessionConfig sessionConfig,
			StoragePaths storagePaths,
			HttpClientService httpClientService) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
		// Any checked security exception thrown here reaches the injector as a Guice
		// ProvisionException.
		return createService(sessionConfig, storagePaths, MfmMwApiService.class, httpClientService);
	}
}
