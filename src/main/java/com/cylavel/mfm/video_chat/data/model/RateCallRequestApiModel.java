/*
 * Request body for the rate-call endpoint: the rated room, an integer score and a free-text
 * message.
 */
package com.cylavel.mfm.video_chat.data.model;

import com.cylavel.mfm.mvp.model.BaseAnalyticRequest;

public class RateCallRequestApiModel extends BaseAnalyticRequest {

    public String roomId;
    public int rate;
    public String rateMessage;

    public RateCallRequestApiModel(String roomId, int rate, String rateMessage) {
        this.roomId = roomId;
        this.rate = rate;
        this.rateMessage = rateMessage;
    }
}
