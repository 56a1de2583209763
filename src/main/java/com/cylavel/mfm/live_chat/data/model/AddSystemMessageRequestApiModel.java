/*
 * Request body for posting a system message, tagged with a MessageAttributes.MessageType next to
 * both channel ids and an attributes string; LiveChatRemoteClient.addSystemMessage fills it field
 * for field.
 */
package com.cylavel.mfm.live_chat.data.model;

public class AddSystemMessageRequestApiModel {
    public MessageAttributes.MessageType messageType;
    public String twilioChannelId;
    public String globalChannelId;
    public String attributes;

    public AddSystemMessageRequestApiModel(MessageAttributes.MessageType messageType, String twilioChannelId, String globalChannelId, String attributes) {
        this.messageType = messageType;
        this.twilioChannelId = twilioChannelId;
        this.globalChannelId = globalChannelId;
        this.attributes = attributes;
    }
}
