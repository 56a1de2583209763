/*
 * Request body for fetching a channel's stored messages, narrowed by an array of selectors that
 * each pair a message id with a timestamp.
 */
package com.cylavel.mfm.live_chat.data.model;

public class GetMessagesRequestApiModel {

    public String twilioChannelId;
    public String globalChannelId;
    public MessageSelector[] messageSelectors;

    public GetMessagesRequestApiModel(String twilioChannelId, String globalChannelId, MessageSelector[] messageSelectors) {
        this.twilioChannelId = twilioChannelId;
        this.globalChannelId = globalChannelId;
        this.messageSelectors = messageSelectors;
    }

    /**
     * One selector; it has only the default constructor, so the caller sets both public strings
     * directly.
     */
    public static class MessageSelector{
        public String id;
        public String timeStamp;
    }

}
