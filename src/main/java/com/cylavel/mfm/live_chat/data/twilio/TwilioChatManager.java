/*
 * Owns the Twilio Conversations client and the joined conversation, implements the gateway used by
 * the offline data source, and listens for client events. joinChannel asks the remote source to
 * join, stores the returned channel ids and token, starts watching TokenStore, creates the client
 * and then loads the conversation. Each step must finish before the next, because the conversation
 * lookup uses the client set by the create callback. Most other gateway methods forward straight
 * to TwilioConversationRepository. Token expiry triggers a TokenStore refresh, whose emission is
 * fed back into client.updateToken. leaveChannel tears down the token subscription, the store
 * cache and the client.
 */
package com.cylavel.mfm.live_chat.data.twilio;

import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.live_chat.data.model.JoinChannelResponseApiModel;
import com.cylavel.mfm.live_chat.data.model.Message;
import com.cylavel.mfm.live_chat.data.model.MessageAttributes;
import com.cylavel.mfm.live_chat.data.repository.source.ChatDataSourceProvider;
import com.twilio.conversations.CallbackListener;
import com.twilio.conversations.Conversation;
import com.twilio.conversations.ConversationsClient;
import com.twilio.conversations.ConversationsClientListener;
import com.twilio.conversations.ErrorInfo;
import com.twilio.conversations.StatusListener;
import com.twilio.conversations.User;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import javax.inject.Inject;

@MemberScoped
public class TwilioChatManager implements ConversationGateway, ConversationsClientListener {

    @Inject
    private ChatDataSourceProvider dataSourceProvider;

    @Inject
    private TwilioConversationRepository chatStore;

    @Inject
    private TokenStore tokenStore;

    /**
     * Set by the create callback and nulled by closeSession. conversation is set only by the
     * conversation lookup and is not cleared, so after leaveChannel a null client lets joinChannel
     * run the full setup again.
     */
    private ConversationsClient client;
    private Conversation conversation;

    /**
     * Holds the token-update subscription. closeSession uses clear, not dispose, so the container
     * stays usable and a later join can add a new subscription.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    @Inject
    public TwilioChatManager() {
    }

    @Override
    public Completable joinChannel() {
        // With both fields set, no network call is made. For example, a second joinChannel after a
        // successful first one completes immediately.
        if (client != null && conversation != null) return Completable.complete();
        // The join API gets a null identity. setupSession runs only on a successful response; a
        // join error ends the Completable before any client is created.
        return requestJoinChannel(null).flatMapCompletable(this::setupSession);
    }

    @Override
    public Completable subscribeListener(ConversationEventListener listener) {
        // The listener is stored only when the returned Completable is subscribed, not when this
        // method is called.
        return Completable.fromAction(() -> storeEvent(listener));
    }

    @Override
    public void setEventListener(MessageListener listener) {
        chatStore.setMessageListener(listener);
    }

    @Override
    public Completable unsubscribeListener(ConversationEventListener listener) {
        return Completable.fromAction(() -> removeEvent(listener));
    }

    @Override
    public void setMessageSubject(io.reactivex.subjects.BehaviorSubject<Message> subject) {
        chatStore.setMessageSubject(subject);
    }

    @Override
    public String getUserIdentity() {
        // Requires a joined session: client is set only by a successful create callback and is
        // nulled by closeSession.
        return client.getMyIdentity();
    }

    @Override
    public void sendTypingIndicator() {
        // Forwards to the conversation store's connect; the offline source reaches this method
        // from resetCache.
        chatStore.connect();
    }

    @Override
    public void updateMessage(Message message) {
        chatStore.deleteMessage(message);
    }

    @Override
    public void markAllRead() {
        // Forwards to the conversation store's disconnect; the offline source reaches this method
        // from clearData.
        chatStore.disconnect();
    }

    @Override
    public Observable<Long> observeUnreadCount() {
        return chatStore.observeUnreadCount();
    }

    @Override
    public long getLastReadIndex() {
        return chatStore.getLastConsumedIndex();
    }

    @Override
    public long getOtherLastReadIndex() {
        // Returns the conversation store's message count as the other side's read index.
        return chatStore.getMessageCount();
    }

    @Override
    public Observable<List<Message>> observeLastMessages(int count) {
        return chatStore.loadRecentMessages(count);
    }

    @Override
    public Single<List<Message>> getMessagesBefore(long index, int count) {
        return chatStore.loadMessagesSince(index, count);
    }

    @Override
    public Completable sendMessage(String message) {
        // Sends the string as plain text through the store; the offline source's leaveChannel
        // passes its identity argument here.
        return chatStore.sendText(message);
    }

    @Override
    public Completable updateReadIndex(Message message) {
        return chatStore.sendMessage(message);
    }

    @Override
    public Completable sendEvent(MessageAttributes.MessageType type, MessageAttributes message) {
        return chatStore.sendAttributedMessage(type, message);
    }

    @Override
    public Completable leaveChannel() {
        // Deferred: closeSession runs only when the returned Completable is subscribed.
        return Completable.fromAction(this::closeSession);
    }

    private Single<JoinChannelResponseApiModel> requestJoinChannel(String identity) {
        return dataSourceProvider.getRemoteDataSource().joinChannel(identity);
    }

    private CompletableSource setupSession(JoinChannelResponseApiModel response) {
        // The store gets both channel ids before the client exists. The token is set before
        // observeTokenUpdates subscribes, so this initial token goes straight to createClient and
        // is not passed to updateToken.
        chatStore.setAttribute(response.twilioChannelId, response.globalChannelId);
        tokenStore.setToken(response.twilioToken);
        observeTokenUpdates();
        // Completable.create defers loadConversation until createClient completes, so client is
        // already assigned when getConversation is called.
        return createClient(response.twilioToken)
                .andThen(fetchConversation(response.twilioChannelId));
    }

    private void observeTokenUpdates() {
        // Runs on the io scheduler; the subscription is kept in disposables until closeSession
        // clears it.
        disposables.add(tokenStore.observeToken()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(this::updateToken, TwilioChatManager::logError));
    }

    private void updateToken(String token) {
        // A token that arrives while no client exists is dropped. The next join uses the token
        // from its own response.
        if (client != null) {
            client.updateToken(token, new StatusListener() {
                @Override
                public void onSuccess() {
                    Logger2.Companion.get().info("Token for LiveChta was successfully updated");
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    Logger2.Companion.get().error(new Throwable(errorInfo.toString()));
                }
            });
        }
    }

    private static void logError(Throwable throwable) {
        Logger2.Companion.get().error(throwable);
    }

    private Completable createClient(String token) {
        return Completable.create(emitter -> initClient(token, emitter));
    }

    private void initClient(String token, CompletableEmitter emitter) {
        // The client is always created for the us1 region.
        ConversationsClient.Properties properties = ConversationsClient.Properties.newBuilder()
                .setRegion("us1")
                .createProperties();
        ConversationsClient.create(AppContextHolder.context, token, properties, new CallbackListener<ConversationsClient>() {
            @Override
            public void onSuccess(ConversationsClient conversationsClient) {
                // client is assigned before the emitter completes, which fetchConversation depends
                // on. Registering this manager as listener lets the token-expiry callbacks below
                // reach it.
                client = conversationsClient;
                conversationsClient.addListener(TwilioChatManager.this);
                chatStore.setClient(conversationsClient);
                emitter.onComplete();
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                // The ErrorInfo text is wrapped in a plain Throwable, ending the join chain before
                // the conversation lookup.
                emitter.onError(new Throwable(errorInfo.toString()));
            }
        });
    }

    private Completable fetchConversation(String sid) {
        return Completable.create(emitter -> loadConversation(sid, emitter));
    }

    private void loadConversation(String sid, CompletableEmitter emitter) {
        client.getConversation(sid, new CallbackListener<Conversation>() {
            @Override
            public void onSuccess(Conversation twilioChat) {
                conversation = twilioChat;
                chatStore.setConversation(twilioChat);
                emitter.onComplete();
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                emitter.onError(new Throwable(errorInfo.toString()));
            }
        });
    }

    private void storeEvent(ConversationEventListener listener) {
        chatStore.setConversationListener(listener);
    }

    private void removeEvent(ConversationEventListener listener) {
        chatStore.removeConversationListener(listener);
    }

    private void closeSession() {
        // Clearing the subscription first stops later token emissions from reaching updateToken.
        // Then the store cache is cleared and the client is shut down.
        disposables.clear();
        chatStore.clearCache();
        if (client != null) {
            client.shutdown();
        }
        // Nulling client makes the next joinChannel run the full setup and makes updateToken skip
        // its call.
        client = null;
    }

    @Override
    public void onConversationAdded(Conversation conversation) {

    }

    @Override
    public void onConversationUpdated(Conversation conversation, Conversation.UpdateReason updateReason) {

    }

    @Override
    public void onConversationDeleted(Conversation conversation) {

    }

    @Override
    public void onConversationSynchronizationChange(Conversation conversation) {

    }

    @Override
    public void onError(ErrorInfo errorInfo) {

    }

    @Override
    public void onUserUpdated(User user, User.UpdateReason updateReason) {

    }

    @Override
    public void onUserSubscribed(User user) {

    }

    @Override
    public void onUserUnsubscribed(User user) {

    }

    @Override
    public void onNewMessageNotification(String s, String s1, long l) {

    }

    @Override
    public void onAddedToConversationNotification(String s) {

    }

    @Override
    public void onRemovedFromConversationNotification(String s) {

    }

    @Override
    public void onNotificationSubscribed() {

    }

    @Override
    public void onNotificationFailed(ErrorInfo errorInfo) {

    }

    @Override
    public void onConnectionStateChange(ConversationsClient.ConnectionState connectionState) {

    }

    @Override
    public void onTokenExpired() {
        // Expiry and near-expiry trigger the same refresh. The new token returns through
        // TokenStore's subject to updateToken, which applies it to the client.
        requestTokenRefresh();
    }

    @Override
    public void onTokenAboutToExpire() {
        requestTokenRefresh();
    }

    @Override
    public void onClientSynchronization(ConversationsClient.SynchronizationStatus synchronizationStatus) {

    }

    private void requestTokenRefresh() {
        // Returns immediately. TokenStoreImpl fetches on the io scheduler, so the client keeps its
        // old token until that emission arrives.
        tokenStore.refreshToken();
    }
}
