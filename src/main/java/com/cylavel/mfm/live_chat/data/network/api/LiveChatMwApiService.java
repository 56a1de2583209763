/*
 * Retrofit endpoints of the live chat middleware at fixed relative paths, resolved against the
 * base URL of the Retrofit instance that serves this interface: a GET for settings, and POSTs to
 * join a channel and to renew the token.
 */
package com.cylavel.mfm.live_chat.data.network.api;

import com.cylavel.mfm.live_chat.data.model.JoinChannelRequestApiModel;
import com.cylavel.mfm.live_chat.data.model.JoinChannelResponseApiModel;
import com.cylavel.mfm.live_chat.data.model.LiveChatSettingsResponseApiModel;
import com.cylavel.mfm.live_chat.data.model.TokenResponseApiModel;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface LiveChatMwApiService {

    @GET("LiveChatService/Settings")
    Single<LiveChatSettingsResponseApiModel> getSettings();

    @POST("LiveChatService/Channel/Join")
    Single<JoinChannelResponseApiModel> joinChannel(@Body JoinChannelRequestApiModel requestApiModel);

    @POST("LiveChatService/RenewToken")
    Single<TokenResponseApiModel> renewToken();
}
