/*
 * Serves the HTTP side of the chat contract through two injected API clients. LiveChatMwRemote
 * handles settings, channel join and token renewal. LiveChatRemote handles messages, calls and
 * ratings. submitRating also reads the caller identity from the injected
 * TwilioConversationRepository. Session, listener, local-history and read-state members are not
 * served here. Reactive ones return NotImplementedError as an error signal. Synchronous ones
 * (getIdentity, registerListener, setMessageSubject, resetCache, deleteMessage, clearData,
 * getLastSyncTime, getLastMessageTime) throw it at the call, so they must not be routed to this
 * source.
 */
package com.cylavel.mfm.live_chat.data.repository.source;

import com.google.inject.Inject;
import com.cylavel.mfm.live_chat.data.model.GetMessagesRequestApiModel;
import com.cylavel.mfm.live_chat.data.model.GetMessagesResponseApiModel;
import com.cylavel.mfm.live_chat.data.model.JoinCallResponseApiModel;
import com.cylavel.mfm.live_chat.data.model.JoinChannelResponseApiModel;
import com.cylavel.mfm.live_chat.data.model.LiveChatRatingRequestApiModel;
import com.cylavel.mfm.live_chat.data.model.LiveChatSettingsResponseApiModel;
import com.cylavel.mfm.live_chat.data.model.Message;
import com.cylavel.mfm.live_chat.data.model.MessageAttributes;
import com.cylavel.mfm.live_chat.data.model.TokenResponseApiModel;
import com.cylavel.mfm.live_chat.data.network.api.LiveChatMwRemote;
import com.cylavel.mfm.live_chat.data.network.api.LiveChatRemote;
import com.cylavel.mfm.live_chat.data.twilio.ConversationEventListener;
import com.cylavel.mfm.live_chat.data.twilio.MessageListener;
import com.cylavel.mfm.live_chat.data.twilio.TwilioConversationRepository;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

import kotlin.NotImplementedError;

public class RemoteChatDataSource implements ChatDataSource {

    @Inject
    private LiveChatMwRemote liveChatApi;

    @Inject
    private LiveChatRemote messageApi;

    @Inject
    private TwilioConversationRepository chatStore;

    @Override
    public Single<LiveChatSettingsResponseApiModel> fetchSettings() {
        return liveChatApi.getSettings();
    }

    @Override
    public Single<JoinChannelResponseApiModel> joinChannel(String twilioIdentity) {
        // TwilioChatManager calls this with a null identity. The response carries the channel ids
        // and the Twilio token used to build the client.
        return liveChatApi.joinChannel(twilioIdentity);
    }

    @Override
    public Single<TokenResponseApiModel> fetchToken() {
        // TokenStoreImpl.refreshToken calls this. The response supplies both twilioToken and
        // liveChatMWToken.
        return liveChatApi.renewToken();
    }

    @Override
    public Completable connect() {
        return Completable.error(new NotImplementedError());
    }

    @Override
    public Completable disconnect() {
        return Completable.error(new NotImplementedError());
    }

    @Override
    public String getIdentity() {
        // Throws synchronously rather than returning a failed reactive type, so a caller reaching
        // this method gets the exception at the call site.
        throw new NotImplementedError();
    }

    @Override
    public void registerListener(MessageListener listener) {
        throw new NotImplementedError();
    }

    @Override
    public void setMessageSubject(io.reactivex.subjects.BehaviorSubject<Message> subject) {
        throw new NotImplementedError();
    }

    @Override
    public void resetCache() {
        throw new NotImplementedError();
    }

    @Override
    public Completable sendEvent(ConversationEventListener listener) {
        return Completable.error(new NotImplementedError());

    }

    @Override
    public Completable sendMessage(Message message) {
        return Completable.error(new NotImplementedError());
    }

    @Override
    public Completable sendTypedMessage(MessageAttributes.MessageType type, String conversationSid, String authorId, String body) {
        // Positional: the interface names these message, author and created, and they are
        // forwarded unchanged, in that order, to addSystemMessage.
        return messageApi.addSystemMessage(type, conversationSid, authorId, body);
    }

    @Override
    public Completable updateCallStatus(String conversationSid, String authorId, String body, String timestamp) {
        // All four arguments go unchanged to addMessage; ChatServiceImpl.requestChat is the caller
        // that supplies them.
        return messageApi.addMessage(conversationSid, authorId, body, timestamp);
    }

    @Override
    public Completable submitRating(String tag, List<LiveChatRatingRequestApiModel.RatingAnswer> answer) {
        // getIdentity runs when submitRating is invoked, not when the Completable is subscribed,
        // so the identity reflects the store's state at call time.
        return messageApi.rate(chatStore.getIdentity(), tag, answer);
    }

    @Override
    public void deleteMessage(Message message) {
        throw new NotImplementedError();
    }

    @Override
    public void clearData() {
        throw new NotImplementedError();
    }

    @Override
    public Observable<List<Message>> loadMessages(int count) {
        return Observable.error(new NotImplementedError());

    }

    @Override
    public Single<List<Message>> loadMessagesSince(long i, int count) {
        return Single.error(new NotImplementedError());
    }

    @Override
    public Single<GetMessagesResponseApiModel> fetchMessages(String conversationId, String contextToken, GetMessagesRequestApiModel.MessageSelector[] messageSelectors) {
        // Only reached through ChatServiceImpl.getMessages, which always asks for the remote
        // source.
        return messageApi.getMessages(conversationId, contextToken, messageSelectors);
    }

    @Override
    public Single<JoinCallResponseApiModel> joinCall(String conversationId, String contextToken, String body) {
        return messageApi.joinCall(conversationId, contextToken, body);
    }

    @Override
    public Observable<Long> observeUnreadCount() {
        return Observable.error(new NotImplementedError());
    }

    @Override
    public long getLastSyncTime() {
        throw new NotImplementedError();
    }

    @Override
    public long getLastMessageTime() {
        throw new NotImplementedError();
    }

    @Override
    public Completable deleteEvent(ConversationEventListener listener) {
        return Completable.error(new NotImplementedError());
    }

    @Override
    public Completable leaveChannel(String twilioIdentity) {
        return Completable.error(new NotImplementedError());
    }
}
