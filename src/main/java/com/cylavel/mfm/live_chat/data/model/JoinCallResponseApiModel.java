/*
 * Result of joining a call: an access token and the room id.
 */
package com.cylavel.mfm.live_chat.data.model;

public class JoinCallResponseApiModel {
    public String accessToken;
    public String roomId;
}
