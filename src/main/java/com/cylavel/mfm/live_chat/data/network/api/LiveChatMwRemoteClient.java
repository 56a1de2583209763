/*
 * Middleware client that passes each Retrofit call through BaseApiPresenter's handleResponse or
 * sendRequest and keeps side results for other classes. getSettings stores the chat server URL in
 * ServerUrlHolder, which LiveChatRemoteClient reads, so settings must succeed before chat calls
 * build their URLs. joinChannel stores the middleware token in TokenStore.
 */
package com.cylavel.mfm.live_chat.data.network.api;

import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.live_chat.data.model.JoinChannelRequestApiModel;
import com.cylavel.mfm.live_chat.data.model.JoinChannelResponseApiModel;
import com.cylavel.mfm.live_chat.data.model.LiveChatSettingsResponseApiModel;
import com.cylavel.mfm.live_chat.data.model.TokenResponseApiModel;
import com.cylavel.mfm.live_chat.data.twilio.TokenStore;
import com.cylavel.mfm.mvp.BaseApiPresenter;

import io.reactivex.Single;

import javax.inject.Inject;

@MemberScoped
public class LiveChatMwRemoteClient extends BaseApiPresenter implements LiveChatMwRemote {

    @Inject
    private LiveChatMwApiService mwApiService;
    @Inject
    private ServerUrlHolder urlHolder;
    @Inject
    private TokenStore tokenStore;

    @Override
    public Single<LiveChatSettingsResponseApiModel> getSettings() {
        // doOnSuccess sits inside the argument to handleResponse, so the URL is stored as soon as
        // the raw service call succeeds.
        return handleResponse(mwApiService.getSettings().doOnSuccess(this::storeServerUrl));
    }

    private void storeServerUrl(LiveChatSettingsResponseApiModel response) {
        urlHolder.setUrl(response.getLiveChatMwUrl());
    }

    @Override
    public Single<JoinChannelResponseApiModel> joinChannel(String channelName) {
        // The requested name is ignored; the default channel is always joined
        JoinChannelRequestApiModel requestApiModel = new JoinChannelRequestApiModel("default");

        // The same request object goes to both the service and sendRequest; the token is stored
        // only after the chain returned by sendRequest succeeds.
        return sendRequest(mwApiService.joinChannel(requestApiModel), requestApiModel)
                       .doOnSuccess(this::storeChatToken);
    }

    private void storeChatToken(JoinChannelResponseApiModel response) {
        tokenStore.setRefreshToken(response.liveChatMWToken);
    }

    @Override
    public Single<TokenResponseApiModel> renewToken() {
        // New tokens go back to the caller; this method stores none of them.
        return handleResponse(mwApiService.renewToken());
    }

}
