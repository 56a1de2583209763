/*
 * Request body for the end-call endpoint. It names the call only by its video room and, unlike
 * cancellation, carries no task id.
 */
package com.cylavel.mfm.video_chat.data.model;

import com.cylavel.mfm.mvp.model.BaseAnalyticRequest;

public class EndCallRequestApiModel extends BaseAnalyticRequest {

    private String videoRoomId;

    public EndCallRequestApiModel(String videoRoomId) {
        this.videoRoomId = videoRoomId;
    }

    public String getVideoRoomId() {
        return videoRoomId;
    }

    public void setVideoRoomId(String videoRoomId) {
        this.videoRoomId = videoRoomId;
    }
}
