/*
 * Implements LiveChatRepository by looking up a data source from the injected
 * ChatDataSourceProvider on every call and forwarding the arguments unchanged, returning whatever
 * that source returns. Session, listener, history, read-state and unread-count calls go to the
 * offline source, which wraps the conversation gateway. getSettings goes to the source picked by
 * connectivity. requestChat, getMessages, joinCall and submitRating go to the remote source. The
 * repository method names often differ from the source methods they reach, so trace each one
 * before changing a caller.
 */
package com.cylavel.mfm.live_chat.data.repository;

import com.cylavel.mfm.live_chat.domain.LiveChatRepository;
import com.cylavel.mfm.live_chat.data.model.GetMessagesRequestApiModel;
import com.cylavel.mfm.live_chat.data.model.GetMessagesResponseApiModel;
import com.cylavel.mfm.live_chat.data.model.JoinCallResponseApiModel;
import com.cylavel.mfm.live_chat.data.model.LiveChatRatingRequestApiModel;
import com.cylavel.mfm.live_chat.data.model.LiveChatSettingsResponseApiModel;
import com.cylavel.mfm.live_chat.data.model.Message;
import com.cylavel.mfm.live_chat.data.repository.source.ChatDataSourceProvider;
import com.cylavel.mfm.live_chat.data.twilio.ConversationEventListener;
import com.cylavel.mfm.live_chat.data.twilio.MessageListener;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

import javax.inject.Inject;

public class ChatServiceImpl implements LiveChatRepository {

    /**
     * Filled by field injection; an instance built with new and not injected has a null provider
     * and fails on every call.
     */
    @Inject
    private ChatDataSourceProvider provider;

    @Override
    public Completable connect() {
        // Joins the chat session via the gateway.
        return provider.getOfflineDataSource().connect();
    }

    @Override
    public Completable addConversationListener(ConversationEventListener listener) {
        // Routed to the offline source's sendEvent, which passes the listener to the gateway's
        // subscribeListener.
        return provider.getOfflineDataSource().sendEvent(listener);
    }

    @Override
    public void addMessageListener(MessageListener listener) {
        // Synchronous, unlike the conversation listener: the offline source's registerListener
        // sets it as the gateway's event listener.
        provider.getOfflineDataSource().registerListener(listener);
    }

    @Override
    public Completable removeConversationListener(ConversationEventListener listener) {
        return provider.getOfflineDataSource().deleteEvent(listener);
    }

    @Override
    public void setMessageSubject(io.reactivex.subjects.BehaviorSubject<Message> subject) {
        provider.getOfflineDataSource().setMessageSubject(subject);
    }

    @Override
    public Observable<List<Message>> loadRecentMessages(int count) {
        return provider.getOfflineDataSource().loadMessages(count);
    }

    @Override
    public Single<List<Message>> loadMessagesSince(long i, int count) {
        // The offline source passes i and count unchanged to the gateway's getMessagesBefore.
        return provider.getOfflineDataSource().loadMessagesSince(i, count);
    }

    @Override
    public Completable joinChat(String conversationId) {
        // Reaches the offline source's leaveChannel, which passes conversationId to the gateway's
        // sendMessage.
        return provider.getOfflineDataSource().leaveChannel(conversationId);
    }

    @Override
    public Completable sendMessage(Message message) {
        return provider.getOfflineDataSource().sendMessage(message);
    }

    @Override
    public Completable resetChat() {
        // Reaches the gateway's leaveChannel through the offline source's disconnect.
        return provider.getOfflineDataSource().disconnect();
    }

    @Override
    public String getConversationSid() {
        // Reaches the gateway's getUserIdentity through the offline source's getIdentity.
        return provider.getOfflineDataSource().getIdentity();
    }

    @Override
    public void clearCache() {
        provider.getOfflineDataSource().resetCache();
    }

    @Override
    public void deleteMessage(Message message) {
        provider.getOfflineDataSource().deleteMessage(message);
    }

    @Override
    public void markRead() {
        // Reaches the gateway's markAllRead through the offline source's clearData.
        provider.getOfflineDataSource().clearData();
    }

    @Override
    public Observable<Long> observeUnreadCount() {
        return provider.getOfflineDataSource().observeUnreadCount();
    }

    @Override
    public long getLastReadIndex() {
        return provider.getOfflineDataSource().getLastSyncTime();
    }

    @Override
    public long getMessageCount() {
        // Reaches the gateway's getOtherLastReadIndex through the offline source's
        // getLastMessageTime.
        return provider.getOfflineDataSource().getLastMessageTime();
    }

    @Override
    public Single<LiveChatSettingsResponseApiModel> getSettings() {
        // The only call that depends on connectivity: with no network it gets the offline source,
        // so the Single fails with NoInternetConnectionException instead of calling the API.
        return provider.getDataSource().fetchSettings();
    }

    @Override
    public Completable requestChat(String conversationSid, String participantSid, String participantId, String type) {
        // The four arguments keep their order: the remote source forwards them to the message
        // API's addMessage, which receives them as conversationSid, authorId, body and timestamp.
        return provider.getRemoteDataSource().updateCallStatus(conversationSid, participantSid, participantId, type);
    }

    @Override
    public Single<GetMessagesResponseApiModel> getMessages(String conversationId, String contextToken, GetMessagesRequestApiModel.MessageSelector[] messageSelectors) {
        return provider.getRemoteDataSource().fetchMessages(conversationId, contextToken, messageSelectors);
    }

    @Override
    public Single<JoinCallResponseApiModel> joinCall(String conversationId, String contextToken, String body) {
        return provider.getRemoteDataSource().joinCall(conversationId, contextToken, body);
    }

    @Override
    public Completable submitRating(String tag, List<LiveChatRatingRequestApiModel.RatingAnswer> answer) {
        // The remote source adds the conversation store's identity as the first argument of the
        // rating call.
        return provider.getRemoteDataSource().submitRating(tag, answer);
    }
}
