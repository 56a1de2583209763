/*
 * Client-side chat message merged from two sources. applyServerMessage sets id, body and parsed
 * attributes from a ServerMessage, and applyTwilioMessage sets index, author, date, participant,
 * type and the raw Twilio message. The two methods write disjoint fields, so calling them in
 * either order gives the same result. MessageUtils does the merging.
 */
package com.cylavel.mfm.live_chat.data.model;

import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.MwApiClient;
import com.twilio.conversations.Participant;

import java.io.IOException;
import java.util.Date;

public class Message {
    public enum SentStatus {
        MESSAGE_NOT_SENT,
        MESSAGE_SENT,
        MESSAGE_READ,
        MESSAGE_FAILED_TO_DELIVER,
        MESSAGE_SENDING
    }

    public String messageId;
    public String body;
    public MessageAttributes attributes;
    public long messageIndex;
    public String author;
    public Date dateCreated;
    public com.twilio.conversations.Message.Type type;
    /**
     * Status starts as MESSAGE_NOT_SENT; no method in this class changes it.
     */
    public Message.SentStatus sentStatus = SentStatus.MESSAGE_NOT_SENT;
    public Participant participant;
    public com.twilio.conversations.Message twilioMessage;

    public void applyServerMessage(ServerMessage message) {
        messageId = message.id;
        body = message.body;
        try {
            // Attributes arrive as a JSON string. If parsing throws, the error is logged and
            // attributes keeps its previous value, which is null on a fresh Message.
            attributes = MwApiClient.JSON_MAPPER.readValue(message.attributes, MessageAttributes.class);
        } catch (IOException e) {
            Logger2.Companion.get().e(e);
        }
    }

    public void applyTwilioMessage(com.twilio.conversations.Message twillioMessage) {
        messageIndex = twillioMessage.getMessageIndex();
        author = twillioMessage.getAuthor();
        dateCreated = twillioMessage.getDateCreatedAsDate();
        participant = twillioMessage.getParticipant();
        type = twillioMessage.getType();
        twilioMessage = twillioMessage;
    }

    public void setAttributes(MessageAttributes attributes) {
        this.attributes = attributes;
    }
}
