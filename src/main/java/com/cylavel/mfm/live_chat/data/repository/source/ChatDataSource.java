/*
 * Declares the contract shared by the remote HTTP source and the offline conversation-gateway
 * source, so ChatDataSourceProvider can return either one behind a single type. Asynchronous
 * operations return RxJava Single, Completable or Observable. State lookups and listener or cache
 * setters are plain synchronous methods. Neither implementation serves the whole contract. For
 * unserved members, reactive ones deliver an error signal and synchronous ones throw
 * NotImplementedError at the call, so callers must pick the source that serves the method.
 */
package com.cylavel.mfm.live_chat.data.repository.source;

import com.cylavel.mfm.live_chat.data.model.GetMessagesRequestApiModel;
import com.cylavel.mfm.live_chat.data.model.GetMessagesResponseApiModel;
import com.cylavel.mfm.live_chat.data.model.JoinCallResponseApiModel;
import com.cylavel.mfm.live_chat.data.model.JoinChannelResponseApiModel;
import com.cylavel.mfm.live_chat.data.model.LiveChatRatingRequestApiModel;
import com.cylavel.mfm.live_chat.data.model.LiveChatSettingsResponseApiModel;
import com.cylavel.mfm.live_chat.data.model.Message;
import com.cylavel.mfm.live_chat.data.model.MessageAttributes;
import com.cylavel.mfm.live_chat.data.model.TokenResponseApiModel;
import com.cylavel.mfm.live_chat.data.twilio.ConversationEventListener;
import com.cylavel.mfm.live_chat.data.twilio.MessageListener;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

public interface ChatDataSource {
    Single<LiveChatSettingsResponseApiModel> fetchSettings();

    /**
     * The remote source forwards twilioIdentity to the middleware API; TwilioChatManager calls it
     * with null when setting up a session.
     */
    Single<JoinChannelResponseApiModel> joinChannel(String twilioIdentity);

    Single<TokenResponseApiModel> fetchToken();

    Completable connect();

    Completable disconnect();

    /**
     * Synchronous: the remote source throws here rather than returning a value.
     */
    String getIdentity();

    void registerListener(MessageListener listener);

    void resetCache();

    Completable sendEvent(ConversationEventListener listener);

    Completable sendMessage(Message message);

    Completable sendTypedMessage(MessageAttributes.MessageType type, String message, String author, String created);

    /**
     * The arguments are positional. ChatServiceImpl.requestChat fills them with conversationSid,
     * participantSid, participantId and type, and the remote source forwards them unchanged to
     * addMessage.
     */
    Completable updateCallStatus(String conversationSid, String authorId, String body, String timestamp);

    Completable submitRating(String rating, List<LiveChatRatingRequestApiModel.RatingAnswer> competency);

    void deleteMessage(Message message);

    void clearData();

    Observable<List<Message>> loadMessages(int count);

    Observable<Long> observeUnreadCount();

    long getLastSyncTime();

    long getLastMessageTime();

    /**
     * The offline source treats i as the index it passes to the gateway's getMessagesBefore.
     */
    Single<List<Message>> loadMessagesSince(long i, int count);

    Single<GetMessagesResponseApiModel> fetchMessages(String conversationId, String contextToken, GetMessagesRequestApiModel.MessageSelector[] messageSelectors);

    Single<JoinCallResponseApiModel> joinCall(String conversationId, String contextToken, String body);

    Completable deleteEvent(ConversationEventListener listener);

    /**
     * A BehaviorSubject replays its latest Message to each new subscriber. The offline source
     * hands it to the gateway; the remote source throws.
     */
    void setMessageSubject(io.reactivex.subjects.BehaviorSubject<Message> subject);

    Completable leaveChannel(String twilioIdentity);
}
