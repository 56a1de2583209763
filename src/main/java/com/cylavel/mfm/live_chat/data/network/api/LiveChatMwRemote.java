/*
 * Contract for middleware calls; LiveChatMwRemoteClient implements it and, on success, also
 * records the server URL from settings and the middleware token from the join result.
 */
package com.cylavel.mfm.live_chat.data.network.api;

import com.cylavel.mfm.live_chat.data.model.JoinChannelResponseApiModel;
import com.cylavel.mfm.live_chat.data.model.LiveChatSettingsResponseApiModel;
import com.cylavel.mfm.live_chat.data.model.TokenResponseApiModel;

import io.reactivex.Single;

public interface LiveChatMwRemote {

    Single<LiveChatSettingsResponseApiModel> getSettings();

    Single<JoinChannelResponseApiModel> joinChannel(String channelName);

    Single<TokenResponseApiModel> renewToken();
}
