/*
 * Serves the chat contract from the injected ConversationGateway, forwarding session, listener,
 * message and read-state calls one-to-one, often to a gateway method with another name. Operations
 * that need the HTTP API fail at once. Settings, channel join and token fetch emit
 * NoInternetConnectionException. Typed messages, call status, rating, message fetch and joinCall
 * emit NotImplementedError. Every failure here is delivered through the returned reactive type,
 * never thrown at the call.
 */
package com.cylavel.mfm.live_chat.data.repository.source;

import com.google.inject.Inject;
import com.cylavel.common.lang.http.NoInternetConnectionException;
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
import com.cylavel.mfm.live_chat.data.twilio.ConversationGateway;
import com.cylavel.mfm.live_chat.data.twilio.MessageListener;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

import kotlin.NotImplementedError;

public class OfflineChatDataSource implements ChatDataSource {
    @Inject
    private ConversationGateway session;

    @Override
    public Single<LiveChatSettingsResponseApiModel> fetchSettings() {
        // ChatDataSourceProvider.getDataSource returns this source when the network is down, so a
        // settings request fails with this error instead of reaching the API.
        return Single.error(new NoInternetConnectionException());
    }

    @Override
    public Single<JoinChannelResponseApiModel> joinChannel(String twilioIdentity) {
        return Single.error(new NoInternetConnectionException());
    }

    @Override
    public Single<TokenResponseApiModel> fetchToken() {
        return Single.error(new NoInternetConnectionException());
    }

    @Override
    public Completable connect() {
        // In TwilioChatManager, joinChannel completes at once if a client and a conversation
        // already exist; otherwise it asks the remote source to join and builds the client.
        return this.session.joinChannel();
    }

    @Override
    public Completable disconnect() {
        return this.session.leaveChannel();
    }

    @Override
    public String getIdentity() {
        return this.session.getUserIdentity();
    }

    @Override
    public void registerListener(MessageListener listener) {
        this.session.setEventListener(listener);
    }

    @Override
    public void resetCache() {
        // ChatServiceImpl.clearCache arrives here and reaches the gateway's sendTypingIndicator,
        // which in TwilioChatManager calls the conversation store's connect.
        this.session.sendTypingIndicator();
    }

    @Override
    public Completable sendEvent(ConversationEventListener listener) {
        return session.subscribeListener(listener);
    }

    @Override
    public Completable sendMessage(Message message) {
        // Reaches the gateway's updateReadIndex, which in TwilioChatManager sends the message
        // through the conversation store's sendMessage.
        return this.session.updateReadIndex(message);
    }

    @Override
    public Completable sendTypedMessage(MessageAttributes.MessageType type, String message, String author, String created) {

        return Completable.error(new NotImplementedError());
    }

    @Override
    public Completable updateCallStatus(String conversationSid, String authorId, String body, String timestamp) {
        return Completable.error(new NotImplementedError());
    }

    @Override
    public Completable submitRating(String rating, List<LiveChatRatingRequestApiModel.RatingAnswer> competency) {
        return Completable.error(new NotImplementedError());
    }

    @Override
    public void deleteMessage(Message message) {
        // In TwilioChatManager, updateMessage deletes the message through the conversation store.
        this.session.updateMessage(message);
    }

    @Override
    public void clearData() {
        // In TwilioChatManager, markAllRead calls the conversation store's disconnect.
        this.session.markAllRead();
    }

    @Override
    public Observable<List<Message>> loadMessages(int count) {
        return this.session.observeLastMessages(count);
    }

    @Override
    public Observable<Long> observeUnreadCount() {
        return this.session.observeUnreadCount();
    }

    @Override
    public long getLastSyncTime() {
        return this.session.getLastReadIndex();
    }

    @Override
    public long getLastMessageTime() {
        // In TwilioChatManager, getOtherLastReadIndex returns the conversation store's
        // getMessageCount.
        return this.session.getOtherLastReadIndex();
    }

    @Override
    public Single<List<Message>> loadMessagesSince(long i, int count) {
        return this.session.getMessagesBefore(i, count);
    }

    @Override
    public Single<GetMessagesResponseApiModel> fetchMessages(String conversationId, String contextToken, GetMessagesRequestApiModel.MessageSelector[] messageSelectors) {
        return Single.error(new NotImplementedError());
    }

    @Override
    public Single<JoinCallResponseApiModel> joinCall(String conversationId, String contextToken, String body) {
        return Single.error(new NotImplementedError());
    }

    @Override
    public Completable deleteEvent(ConversationEventListener listener) {
        return session.unsubscribeListener(listener);
    }

    @Override
    public void setMessageSubject(io.reactivex.subjects.BehaviorSubject<Message> subject) {
        session.setMessageSubject(subject);
    }

    @Override
    public Completable leaveChannel(String identity) {
        // The identity string is passed as message text to the gateway's sendMessage, which in
        // TwilioChatManager calls the store's sendText.
        return this.session.sendMessage(identity);
    }

}
