/*
 * Result of joining a channel: Twilio channel id and token, middleware token and global channel
 * id.
 */
package com.cylavel.mfm.live_chat.data.model;

import com.cylavel.mfm.MwResponse;

public class JoinChannelResponseApiModel extends MwResponse {
    public String twilioChannelId;
    public String twilioToken;
    public String liveChatMWToken;
    public String globalChannelId;
}
