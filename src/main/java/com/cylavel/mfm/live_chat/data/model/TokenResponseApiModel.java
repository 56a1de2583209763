/*
 * Renewed tokens: one for Twilio and one for the chat middleware.
 */
package com.cylavel.mfm.live_chat.data.model;

import com.cylavel.mfm.MwResponse;

public class TokenResponseApiModel extends MwResponse {
    public String twilioToken;
    public String liveChatMWToken;
}
