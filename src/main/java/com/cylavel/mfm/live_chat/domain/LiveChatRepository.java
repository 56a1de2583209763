package com.cylavel.mfm.live_chat.domain;

import com.cylavel.mfm.live_chat.data.model.GetMessagesRequestApiModel;
import com.cylavel.mfm.live_chat.data.model.GetMessagesResponseApiModel;
import com.cylavel.mfm.live_chat.data.model.JoinCallResponseApiModel;
import com.cylavel.mfm.live_chat.data.model.LiveChatRatingRequestApiModel;
import com.cylavel.mfm.live_chat.data.model.LiveChatSettingsResponseApiModel;
import com.cylavel.mfm.live_chat.data.model.Message;
import com.cylavel.mfm.live_chat.data.twilio.ConversationEventListener;
import com.cylavel.mfm.live_chat.data.twilio.MessageListener;

import io.reactivex.a_2;
import io.reactivex.m;
import io.reactivex.v;

import java.util.List;

/**
 * Domain facade over the chat backend and the conversation client; callers go through use cases
 * rather than the data layer.
 */
public interface LiveChatRepository {

    a_2 disconnect();

    a_2 addConversationListener(ConversationEventListener listener);

    a_2 sendMessage(Message message);

    /**
     * Takes the conversation SID to join, not a case or queue id.
     */
    a_2 joinChat(String currentConversationSid);

    v<JoinCallResponseApiModel> joinCall(String caseId, String queueId, String userId);

    a_2 requestChat(String caseId, String queueId, String firstName, String lastName);

    a_2 submitRating(String sid, List<LiveChatRatingRequestApiModel.RatingAnswer> ratingAnswers);

    /**
     * Offset counts back from the newest messages; the result is an observable, so it can emit
     * more than once.
     */
    m<List<Message>> loadRecentMessages(int offset);

    /**
     * Loads up to count messages starting from the given message index, emitting once.
     */
    v<List<Message>> loadMessagesSince(long messageIndex, int count);

    v<GetMessagesResponseApiModel> getMessages(
        String caseId,
        String queueId,
        GetMessagesRequestApiModel.MessageSelector[] messageSelectors
    );

    void addMessageListener(MessageListener listener);

    void setMessageSubject(io.reactivex.g.a<Message> observer);

    /**
     * UnregisterListener calls this after removing its listener, to reset chat state when the
     * screen detaches.
     */
    a_2 resetChat();

    a_2 removeConversationListener(ConversationEventListener listener);

    void deleteMessage(Message message);

    String getConversationSid();

    void clearCache();

    void markRead();

    /**
     * Emits the unread count as it changes, unlike the one-shot read and total getters below.
     */
    m<Long> observeUnreadCount();

    long getLastReadIndex();

    long getMessageCount();

    v<LiveChatSettingsResponseApiModel> getSettings();
}
