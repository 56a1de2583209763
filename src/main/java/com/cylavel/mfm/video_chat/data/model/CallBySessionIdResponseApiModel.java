/*
 * Response to a call-by-session request, giving a video room id and its access token.
 */
package com.cylavel.mfm.video_chat.data.model;

import com.cylavel.mfm.MwResponse;

public class CallBySessionIdResponseApiModel extends MwResponse {

    public String videoRoomId;
    public String roomAccessToken;

}
