package com.cylavel.mfm.live_chat.data.twilio;

import com.cylavel.mfm.live_chat.data.model.Message;
import com.cylavel.mfm.live_chat.data.model.MessageAttributes;
import com.twilio.conversations.Conversation;
import com.twilio.conversations.ConversationsClient;

import io.reactivex.a_2;
import io.reactivex.m;
import io.reactivex.v;

import java.util.List;

// Manages lifecycle and operations on a conversation
public interface TwilioConversationRepository {

    /**
     * Data-layer contract for one conversation, holding the client, the active conversation and
     * its listeners.
     */
    a_2 sendMessage(Message message);

    a_2 sendAttributedMessage(MessageAttributes.MessageType messageType, MessageAttributes attributes);

    a_2 sendText(String message);

    m<List<Message>> loadRecentMessages(int offset);

    v<List<Message>> loadMessagesSince(long messageIndex, int count);

    String getConversationSid();

    void setMessageListener(MessageListener listener);

    void setConversationListener(ConversationEventListener listener);

    /**
     * The conversation and client are set from outside; later operations need both to be set
     * first.
     */
    void setConversation(Conversation conversation);

    void setClient(ConversationsClient client);

    void setMessageSubject(io.reactivex.g.a<Message> observer);

    /**
     * Tags the conversation with the case and queue it belongs to.
     */
    void setAttribute(String caseId, String queueId);

    String getIdentity();

    void removeConversationListener(ConversationEventListener conversationEventListener);

    void deleteMessage(Message message);

    void connect();

    void disconnect();

    m<Long> observeUnreadCount();

    /**
     * Index of the last message marked read, which the domain repository exposes as its last read
     * index.
     */
    long getLastConsumedIndex();

    long getMessageCount();

    void clearCache();
}
