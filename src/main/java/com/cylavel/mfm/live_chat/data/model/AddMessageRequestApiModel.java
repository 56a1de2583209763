/*
 * Request body for posting a user chat message with both channel ids, the text and an attributes
 * string; LiveChatRemoteClient.addMessage fills it from its arguments in the same order.
 */
package com.cylavel.mfm.live_chat.data.model;

public class AddMessageRequestApiModel {
    public String twilioChannelId;
    public String globalChannelId;
    public String body;
    public String attributes;

    public AddMessageRequestApiModel(String twilioChannelId, String globalChannelId, String body, String attributes) {
        this.twilioChannelId = twilioChannelId;
        this.globalChannelId = globalChannelId;
        this.body = body;
        this.attributes = attributes;
    }
}
