/*
 * Declares what a conversation repository offers: sending plain, attributed or prebuilt messages,
 * paging history, tracking unread and consumed counts, and wiring listeners. LiveChatNetworkModule
 * binds it to ConversationRepository in member scope, so every injection within one member scope
 * shares one instance. Setters supply the client, conversation, listeners and message subject, and
 * the interface itself fixes no order for them.
 */
package com.cylavel.mfm.live_chat.data.twilio;

import com.cylavel.mfm.live_chat.data.model.Message;
import com.cylavel.mfm.live_chat.data.model.MessageAttributes;
import com.twilio.conversations.Conversation;
import com.twilio.conversations.ConversationsClient;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

// Manages lifecycle and operations on a conversation
public interface TwilioConversationRepository {

    Completable sendMessage(Message message);

    Completable sendAttributedMessage(MessageAttributes.MessageType messageType, MessageAttributes attributes);

    Completable sendText(String message);

    /**
     * Returns an Observable rather than a Single, so the message list may be emitted more than
     * once.
     */
    Observable<List<Message>> loadRecentMessages(int offset);

    Single<List<Message>> loadMessagesSince(long messageIndex, int count);

    String getConversationSid();

    void setMessageListener(MessageListener listener);

    void setConversationListener(ConversationEventListener listener);

    void setConversation(Conversation conversation);

    void setClient(ConversationsClient client);

    void setMessageSubject(io.reactivex.subjects.BehaviorSubject<Message> observer);

    void setAttribute(String caseId, String queueId);

    String getIdentity();

    void removeConversationListener(ConversationEventListener conversationEventListener);

    void deleteMessage(Message message);

    void connect();

    void disconnect();

    Observable<Long> observeUnreadCount();

    long getLastConsumedIndex();

    long getMessageCount();

    void clearCache();
}
