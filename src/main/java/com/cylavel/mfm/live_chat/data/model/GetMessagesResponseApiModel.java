/*
 * Response of the messages endpoint; MessageUtils.pairMessages later pairs these server messages
 * with Twilio messages.
 */
package com.cylavel.mfm.live_chat.data.model;

import java.util.List;

public class GetMessagesResponseApiModel {
    public List<ServerMessage> messages;
}
