/*
 * Request body for joining a call, naming the incoming call by its timestamp string and the chat
 * by its Twilio and global channel ids.
 */
package com.cylavel.mfm.live_chat.data.model;

public class JoinCallRequestApiModel {
    public String incomingCallTimeStamp;
    public String twilioChannelId;
    public String globalChannelId;

    public JoinCallRequestApiModel(String incomingCallTimeStamp, String twilioChannelId, String globalChannelId) {
        this.incomingCallTimeStamp = incomingCallTimeStamp;
        this.twilioChannelId = twilioChannelId;
        this.globalChannelId = globalChannelId;
    }
}
