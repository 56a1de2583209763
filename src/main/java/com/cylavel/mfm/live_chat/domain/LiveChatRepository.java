/*
 * Domain-facing contract for live chat. It covers connecting and joining conversations, sending
 * and paging messages, managing listeners, tracking reads, and REST calls such as joinCall,
 * requestChat, submitRating, getMessages and getSettings. The use cases in this package reach it
 * through Guice, and LiveChatModule binds it to ChatServiceImpl in member scope.
 */
package com.cylavel.mfm.live_chat.domain;

import com.cylavel.mfm.live_chat.data.model.GetMessagesRequestApiModel;
import com.cylavel.mfm.live_chat.data.model.GetMessagesResponseApiModel;
import com.cylavel.mfm.live_chat.data.model.JoinCallResponseApiModel;
import com.cylavel.mfm.live_chat.data.model.LiveChatRatingRequestApiModel;
import com.cylavel.mfm.live_chat.data.model.LiveChatSettingsResponseApiModel;
import com.cylavel.mfm.live_chat.data.model.Message;
import com.cylavel.mfm.live_chat.data.twilio.ConversationEventListener;
import com.cylavel.mfm.live_chat.data.twilio.MessageListener;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

public interface LiveChatRepository {

    Completable connect();

    /**
     * RegisterListener subscribes to this only after connect completes, so implementations are
     * reached with the session already connected.
     */
    Completable addConversationListener(ConversationEventListener listener);

    Completable sendMessage(Message message);

    Completable joinChat(String currentConversationSid);

    Single<JoinCallResponseApiModel> joinCall(String caseId, String queueId, String userId);

    Completable requestChat(String caseId, String queueId, String firstName, String lastName);

    Completable submitRating(String sid, List<LiveChatRatingRequestApiModel.RatingAnswer> ratingAnswers);

    /**
     * LoadMessages passes its offset here unchanged.
     */
    Observable<List<Message>> loadRecentMessages(int offset);

    /**
     * LoadMessagesSince passes its since and count fields straight through here.
     */
    Single<List<Message>> loadMessagesSince(long messageIndex, int count);

    Single<GetMessagesResponseApiModel> getMessages(
        String caseId,
        String queueId,
        GetMessagesRequestApiModel.MessageSelector[] messageSelectors
    );

    void addMessageListener(MessageListener listener);

    void setMessageSubject(io.reactivex.subjects.BehaviorSubject<Message> observer);

    /**
     * UnregisterListener runs this only after removeConversationListener completes.
     */
    Completable resetChat();

    Completable removeConversationListener(ConversationEventListener listener);

    void deleteMessage(Message message);

    String getConversationSid();

    void clearCache();

    void markRead();

    Observable<Long> observeUnreadCount();

    long getLastReadIndex();

    long getMessageCount();

    Single<LiveChatSettingsResponseApiModel> getSettings();
}
