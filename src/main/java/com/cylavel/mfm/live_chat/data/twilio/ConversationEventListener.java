/*
 * Callback contract for conversation events: added and removed messages, participants joining,
 * leaving or updating, and connection readiness, each delivered with the event's Message or
 * conversation objects.
 */
package com.cylavel.mfm.live_chat.data.twilio;

import com.cylavel.mfm.live_chat.data.model.Message;
import com.twilio.conversations.Conversation;
import com.twilio.conversations.Participant;

public interface ConversationEventListener {

    void onMessageAdded(Message message);

    void onParticipantJoined(Conversation conversation, Participant participant);

    void onParticipantUpdated(Participant participant, Participant.UpdateReason reason);

    void onConnectionChanged(boolean ready);

    void onMessageRemoved(Message message);

    void onParticipantLeft(Conversation conversation, Participant participant);

}
