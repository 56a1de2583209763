/*
 * Guice module, extending ApiModule, that binds the live chat remotes and conversation classes and
 * provides the two Retrofit API services. LiveChatMwApiService is built by the inherited
 * createService. LiveChatApiService gets its own HTTP client, which carries an interceptor that
 * adds the contact-center token to each request. The interceptor looks up TokenStore from
 * ServiceRegistry when each request runs, so the token sent is whatever the registered store holds
 * at that moment.
 */
package com.cylavel.mfm.live_chat.di;

import com.google.inject.Provides;
import com.cylavel.common.android.ServiceRegistry;
import com.cylavel.common.lang.http.HttpClientService;
import com.cylavel.common.system.StoragePaths;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.live_chat.data.network.api.LiveChatApiService;
import com.cylavel.mfm.live_chat.data.network.api.LiveChatMwApiService;
import com.cylavel.mfm.live_chat.data.network.api.LiveChatMwRemote;
import com.cylavel.mfm.live_chat.data.network.api.LiveChatMwRemoteClient;
import com.cylavel.mfm.live_chat.data.network.api.LiveChatRemote;
import com.cylavel.mfm.live_chat.data.network.api.LiveChatRemoteClient;
import com.cylavel.mfm.live_chat.data.network.api.ServerUrlHolder;
import com.cylavel.mfm.live_chat.data.twilio.ConversationGateway;
import com.cylavel.mfm.live_chat.data.twilio.ConversationRepository;
import com.cylavel.mfm.live_chat.data.twilio.TokenStore;
import com.cylavel.mfm.live_chat.data.twilio.TokenStoreImpl;
import com.cylavel.mfm.live_chat.data.twilio.TwilioChatManager;
import com.cylavel.mfm.live_chat.data.twilio.TwilioConversationRepository;
import com.cylavel.mfm.mvp.di.ApiModule;
import com.cylavel.mfm.network.RetrofitFactory;
import org.apache.commons.lang3.StringUtils;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class LiveChatNetworkModule extends ApiModule {

    @Override
    public void configure() {
        // Calling the base configure keeps whatever bindings ApiModule sets up alongside the ones
        // below.
        super.configure();
        // These two bindings carry no scope, so Guice creates a new client on every injection.
        bind(LiveChatMwRemote.class).to(LiveChatMwRemoteClient.class);
        bind(LiveChatRemote.class).to(LiveChatRemoteClient.class);
        // The gateway, repository and token store are member-scoped, so all injections within one
        // member scope share a single instance of each.
        bind(ConversationGateway.class).to(TwilioChatManager.class).in(MemberScoped.class);
        bind(TwilioConversationRepository.class).to(ConversationRepository.class).in(MemberScoped.class);
        bind(TokenStore.class).to(TokenStoreImpl.class).in(MemberScoped.class);
    }

    @Provides
    @MemberScoped
    public LiveChatMwApiService provideLiveChatMwApiService(
            SessionConfig sessionConfig,
            StoragePaths paths,
            HttpClientService httpClientService
    )
            throws KeyManagementException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException {
        return createService(
                sessionConfig,
                paths,
                LiveChatMwApiService.class,
                httpClientService);
    }

    /**
     * Unlike the Mw service, this one is built through createLiveChatApiService so that the auth
     * interceptor is added.
     */
    @Provides
    @MemberScoped
    public LiveChatApiService provideLiveChatApiService(
            SessionConfig sessionConfig,
            StoragePaths paths,
            HttpClientService httpClientService
    )
            throws KeyManagementException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException {
        return createLiveChatApiService(
                sessionConfig,
                paths,
                httpClientService);
    }

    /**
     * Supplies one ServerUrlHolder per member scope.
     */
    @Provides
    @MemberScoped
    public ServerUrlHolder authInterceptor() {
        return new ServerUrlHolder();
    }

    /**
     * Protected so a subclass can replace how the service is built.
     */
    protected LiveChatApiService createLiveChatApiService(
            SessionConfig sessionConfig,
            StoragePaths paths,
            HttpClientService httpClientService
    )
            throws KeyManagementException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException {
        // Each build of the service gets a new interceptor, and the interceptor holds no state of
        // its own.
        final Interceptor authInterceptor = createAuthInterceptor();
        // Retrofit requires a base URL, and relative endpoint paths in LiveChatApiService resolve
        // against this one.
        return RetrofitFactory
                .createRetrofit(buildHttpClient(
                        sessionConfig, paths, authInterceptor, httpClientService.getLastResponse()),
                        "http://localhost/")
                .create(LiveChatApiService.class);
    }

    private Interceptor createAuthInterceptor() {
        return chain -> addAuthHeaders(chain);
    }

    // Attaches the contact-center token to the request when one is stored.
    private static Response addAuthHeaders(Interceptor.Chain chain) throws IOException {
        // Looked up on every request rather than captured once, so a store registered later is
        // still used.
        TokenStore tokenStore = ServiceRegistry.getInstance(TokenStore.class);

        Request.Builder requestBuilder = chain.request().newBuilder();
        // StringUtils.isEmpty is true for both null and empty strings, so in either case the
        // request goes out with no token header.
        if (!StringUtils.isEmpty(tokenStore.getRefreshToken())) {
            requestBuilder.addHeader("X-AST-ContactCenter-Auth-Token",
                            tokenStore.getRefreshToken());
        }
        // addHeader appends, so a header of the same name already on the request would remain
        // alongside the new one.
        return chain.proceed(requestBuilder.build());
    }
}
