/*
 * Request body naming the channel to join, plus whatever fields BaseAnalyticRequest adds.
 */
package com.cylavel.mfm.live_chat.data.model;

import com.cylavel.mfm.mvp.model.BaseAnalyticRequest;

public class JoinChannelRequestApiModel extends BaseAnalyticRequest {
    public String channelName;

    public JoinChannelRequestApiModel(String channelName) {
        this.channelName = channelName;
    }
}
