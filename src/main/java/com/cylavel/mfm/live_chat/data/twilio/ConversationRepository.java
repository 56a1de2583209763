package com.cylavel.mfm.live_chat.data.twilio;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.MwApiClient;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.live_chat.data.model.ChannelAttributes;
import com.cylavel.mfm.live_chat.data.model.GetMessagesRequestApiModel;
import com.cylavel.mfm.live_chat.data.model.GetMessagesResponseApiModel;
import com.cylavel.mfm.live_chat.data.model.Message;
import com.cylavel.mfm.live_chat.data.model.MessageAttributes;
import com.cylavel.mfm.live_chat.data.model.MessageUtils;
import com.cylavel.mfm.live_chat.data.repository.source.ChatDataSourceProvider;
import org.apache.commons.lang3.StringUtils;
import com.twilio.conversations.CallbackListener;
import com.twilio.conversations.Conversation;
import com.twilio.conversations.ConversationListener;
import com.twilio.conversations.ConversationsClient;
import com.twilio.conversations.ConversationsClientListener;
import com.twilio.conversations.ErrorInfo;
import com.twilio.conversations.Participant;
import com.twilio.conversations.User;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.inject.Inject;

@MemberScoped
public class ConversationRepository implements TwilioConversationRepository, ConversationListener, ConversationsClientListener {
    public static final String SYSTEM_AUTHOR = "system";
    @Inject
    private ConversationGateway dataSource;
    @Inject
    private ChatDataSourceProvider chatService;
    private ConversationsClient client;
    private Conversation conversation;
    private List<ConversationEventListener> listeners=new ArrayList<>();
    private io.reactivex.subjects.BehaviorSubject<Conversation.SynchronizationStatus> syncStatus=io.reactivex.subjects.BehaviorSubject.createDefault(Conversation.SynchronizationStatus.NONE);
    private MessageListener eventListener;
    private io.reactivex.subjects.BehaviorSubject<Message> messageSubject;
    private io.reactivex.subjects.BehaviorSubject<Long> unreadCount=io.reactivex.subjects.BehaviorSubject.createDefault(0l);
    private boolean markingAllRead;
    private long lastMessageIndex;
    private ArrayList<Message> localMessages=new ArrayList<>();
    private String channelSid;
    private String userIdentity;

    @Inject
    public ConversationRepository() {
    }

    @Override
    public void setClient(ConversationsClient client) {
        this.client=client;
        client.addListener(this);
    }

    @Override
    public void setConversation(Conversation conversation) {
        this.conversation=conversation;
        conversation.addListener(this);
    }

    @Override
    public void setAttribute(String channelSid, String userIdentity) {
        this.channelSid=channelSid;
        this.userIdentity=userIdentity;
    }

    @Override
    public String getConversationSid() {
        return channelSid;
    }

    @Override
    public String getIdentity() {
        return userIdentity;
    }

    @Override
    public void setConversationListener(ConversationEventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void setMessageListener(MessageListener listener) {
        eventListener=listener;
    }

    @Override
    public void setMessageSubject(io.reactivex.subjects.BehaviorSubject<Message> subject) {
        this.messageSubject=subject;
    }

    @Override
    public void removeConversationListener(ConversationEventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public Completable sendText(String text) {
        String clientMessageId=UUID.randomUUID().toString();
        MessageAttributes attributes=new MessageAttributes();
        attributes.clientMessageId=clientMessageId;
        Message message=createLocalMessage(text, attributes);
        String attributeJson=toJson(attributes);
        return chatService.getRemoteDataSource().updateCallStatus(channelSid, userIdentity, text, attributeJson)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnError(err -> sendTextFailed(message, err));
    }

    private void sendTextFailed(Message message, Throwable err) {
        if (!CollectionUtils2.isNullOrEmpty(listeners)) {
            for (ConversationEventListener l : listeners) {
                l.onMessageRemoved(message);
            }
        }
    }

    @Override
    public Completable sendMessage(Message message) {
        String attributeJson=toJson(message.attributes);
        return chatService.getRemoteDataSource().updateCallStatus(channelSid, userIdentity, message.body, attributeJson)
                .doOnError((err) -> sendMessageFailed(message, err));
    }

    private void sendMessageFailed(Message message, Throwable err) {
        if (!CollectionUtils2.isNullOrEmpty(listeners)) {
            for (ConversationEventListener l : listeners) {
                l.onMessageRemoved(message);
            }
        }
    }

    @Override
    public Completable sendAttributedMessage(MessageAttributes.MessageType messageType, MessageAttributes attributes) {
        String attributeJson=toJson(attributes);
        return chatService.getRemoteDataSource().sendTypedMessage(messageType, channelSid, userIdentity, attributeJson);
    }

    private String toJson(Object attributes) {
        if (attributes==null) {
            return null;
        }
        try {
            return MwApiClient.JSON_MAPPER.writeValueAsString(attributes);
        }
        catch (JsonProcessingException e) {
            Logger2.LogFactory.getLogger().e(e);
            return null;
        }
    }

    private Message createLocalMessage(String text, MessageAttributes attributes) {
        Message message=new Message();
        message.body=text;
        message.attributes=attributes;
        message.messageIndex=-1l;
        message.author=client.getMyIdentity();
        message.dateCreated=new Date();
        message.type= com.twilio.conversations.Message.Type.TEXT;
        localMessages.add(message);

        if (!CollectionUtils2.isNullOrEmpty(listeners)) {
            for (ConversationEventListener l : listeners) {
                l.onMessageAdded(message);
            }
        }

        return message;
    }

    private static boolean isSynced(Conversation.SynchronizationStatus status) {
        return status==Conversation.SynchronizationStatus.ALL;
    }

    @Override
    public Observable<List<Message>> loadRecentMessages(int numMessages) {
        return syncStatus.filter(ConversationRepository::isSynced).take(1l)
                .switchMapSingle(status -> loadWhenSynced(numMessages, status));
    }

    private SingleSource loadWhenSynced(int numMessages, Conversation.SynchronizationStatus status) {
        return Single.create(emitter -> fetchLastMessages(numMessages, emitter));
    }

    private void fetchLastMessages(int numMessages, SingleEmitter emitter) {
        conversation.getLastMessages(numMessages, new CallbackListener<List<com.twilio.conversations.Message>>() {
            @Override
            public void onSuccess(List<com.twilio.conversations.Message> messages) {
                fetchMessageModels(messages).subscribe(metadata -> onModelsLoaded(messages, emitter, metadata),
                        error -> onLoadFailed(emitter, error));
            }

            private void onModelsLoaded(List messages, SingleEmitter emitter, GetMessagesResponseApiModel metadata) {
                List<Message> result=MessageUtils.pairMessages(metadata.messages, messages);
                if (result.size()>0) {
                    lastMessageIndex=result.get(result.size()-1).messageIndex;
                }
                removeCallMessages(result);
                emitter.onSuccess(result);
            }

            private void onLoadFailed(SingleEmitter emitter, Throwable error) {
                emitter.onError(error);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                emitter.onError(new Throwable(errorInfo.getMessage()));
            }
        });
    }

    // call signalling events are not shown as chat messages
    private void removeCallMessages(List<Message> result) {
        for (Iterator<Message> i=result.iterator();i.hasNext();) {
            Message m=i.next();
            if (m.attributes!=null && (m.attributes.type==MessageAttributes.MessageType.IncomingCall
                    || m.attributes.type==MessageAttributes.MessageType.CallEnded)) {
                i.remove();

            }
        }
    }

    private void fetchMessagesBefore(long messageIndex, int numMessages, SingleEmitter emitter) {
        conversation.getMessagesBefore(messageIndex, numMessages, new CallbackListener<List<com.twilio.conversations.Message>>() {
            @Override
            public void onSuccess(List<com.twilio.conversations.Message> messages) {
                fetchMessageModels(messages).subscribe(metadata -> onModelsLoaded(messages, emitter, metadata),
                        error -> onLoadFailed(emitter, error));
            }

            private void onModelsLoaded(List messages, SingleEmitter emitter, GetMessagesResponseApiModel metadata) {
                List<Message> result=MessageUtils.pairMessages(metadata.messages, messages);
                removeCallMessages(result);
                emitter.onSuccess(result);
            }

            private void onLoadFailed(SingleEmitter emitter, Throwable error) {
                emitter.onError(error);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                emitter.onError(new Throwable(errorInfo.getMessage()));
            }
        });
    }

    @Override
    public Single<List<Message>> loadMessagesSince(long messageIndex, int numMessages) {
        return Single.create(emitter -> fetchMessagesBefore(messageIndex, numMessages, emitter));
    }

    private Single<GetMessagesResponseApiModel> fetchMessageModels(List<com.twilio.conversations.Message> messages) {
        List<GetMessagesRequestApiModel.MessageSelector> selectors=new ArrayList<>();
        for (com.twilio.conversations.Message message : messages) {
            GetMessagesRequestApiModel.MessageSelector selector=new GetMessagesRequestApiModel.MessageSelector();
            selector.id=message.getMessageBody();
            try {
                selector.timeStamp=String.valueOf(message.getAttributes().getJSONObject().get("timeStamp"));
            }
            catch (Exception e) {
                // fall back to the creation date when the attributes carry no time stamp
                selector.timeStamp=message.getDateCreated();
                Logger2.LogFactory.getLogger().e(e);
            }
            selectors.add(selector);
        }
        return chatService.getRemoteDataSource().fetchMessages(channelSid, userIdentity, selectors.toArray(new GetMessagesRequestApiModel.MessageSelector[0]))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    @Override
    public void connect() {
        if (conversation!=null) {
            conversation.typing();
        }
    }

    @Override
    public void deleteMessage(Message message) {
        Long lastReadMessageIndex=conversation.getLastReadMessageIndex();
        if (lastReadMessageIndex==null || message.messageIndex>lastReadMessageIndex) {
            if (!LangUtils.equalsNullSafe(message.author, client.getMyIdentity())) {
                conversation.setLastReadMessageIndex(message.messageIndex, new CallbackListener<Long>() {
                    @Override
                    public void onSuccess(Long aLong) {
                        conversation.getUnreadMessagesCount(new CallbackListener<Long>() {
                            @Override
                            public void onSuccess(Long aLong) {
                                unreadCount.onNext(aLong);
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    public void disconnect() {
        if (markingAllRead) {
            return;
        }
        markingAllRead=true;
        conversation.setAllMessagesRead(new CallbackListener<Long>() {
            @Override
            public void onSuccess(Long newConsumption) {
                markingAllRead=false;
                conversation.getUnreadMessagesCount(new CallbackListener<Long>() {
                    @Override
                    public void onSuccess(Long aLong) {
                        unreadCount.onNext(aLong);
                    }
                });
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                markingAllRead=false;
            }
        });
    }

    @Override
    public Observable<Long> observeUnreadCount() {
        return unreadCount;
    }

    @Override
    public long getLastConsumedIndex() {
        Long lastReadMessageIndex=conversation.getLastReadMessageIndex();
        return lastReadMessageIndex!=null ? lastReadMessageIndex : 0l;
    }

    @Override
    public long getMessageCount() {
        List<Participant> participantsList=conversation.getParticipantsList();
        if (participantsList.size()>1) {
            for (Participant participant : participantsList) {
                if (!participant.getIdentity().equals(client.getMyIdentity())) {
                    if (participant.getLastReadMessageIndex()==null) {
                        return readSpecialistIndex();
                    }
                    return participant.getLastReadMessageIndex();
                }
            }
            return 0l;
        }
        else {
            return readSpecialistIndex();
        }
    }

    private long readSpecialistIndex() {
        try {
            ChannelAttributes attributes=MwApiClient.JSON_MAPPER
                    .readValue(conversation.getAttributes().toString(), ChannelAttributes.class);

            return attributes.lastSpecialistConsumedIndexCount;
        }
        catch (Exception e) {
            Logger2.LogFactory.getLogger().e(e);
            return 0l;
        }
    }

    @Override
    public void clearCache() {
        syncStatus.onNext(Conversation.SynchronizationStatus.NONE);
    }

    @Override
    public void onMessageAdded(com.twilio.conversations.Message message) {
        lastMessageIndex=message.getMessageIndex();

        // own messages are matched against the locally created copy instead of being fetched
        if (LangUtils.equalsNullSafe(message.getAuthor(), client.getMyIdentity())) {
            Message localMessage=MessageUtils.takeMatchingMessage(localMessages, message);
            if (!CollectionUtils2.isNullOrEmpty(listeners) && localMessage!=null) {
                for (ConversationEventListener l : listeners) {
                    l.onMessageAdded(localMessage);
                }
                disconnect();
            }
        }
        else {
            fetchMessageModels(Collections.singletonList(message)).subscribe(metadata -> handleIncomingMessage(message, metadata),
                    ConversationRepository::logError);
        }
    }

    private void handleIncomingMessage(com.twilio.conversations.Message message, GetMessagesResponseApiModel metadata) {
        Message parsedMessage=MessageUtils.pairMessages(metadata.messages, Collections.singletonList(message)).get(0);
        if (StringUtils.equals(parsedMessage.author, SYSTEM_AUTHOR)) {
            if (eventListener!=null) {
                eventListener.onEventReceived(parsedMessage);
            }
            if (parsedMessage.attributes!=null && parsedMessage.attributes.type==MessageAttributes.MessageType.IncomingCall) {
                deleteMessage(parsedMessage);
            }
            else {
                if (!CollectionUtils2.isNullOrEmpty(listeners)) {
                    for (ConversationEventListener l : listeners) {
                        l.onMessageAdded(parsedMessage);
                    }
                }
                conversation.getUnreadMessagesCount(new CallbackListener<Long>() {
                    @Override
                    public void onSuccess(Long aLong) {
                        unreadCount.onNext(aLong);
                    }
                });
            }
        }
        else {
            if (!CollectionUtils2.isNullOrEmpty(listeners)) {
                for (ConversationEventListener l : listeners) {
                    l.onMessageAdded(parsedMessage);
                }
            }
            if (messageSubject!=null) {
                messageSubject.onNext(parsedMessage);
            }
        }
    }

    private static void logError(Throwable error) {
        Logger2.LogFactory.getLogger().e(error);
    }

    @Override
    public void onMessageUpdated(com.twilio.conversations.Message message, com.twilio.conversations.Message.UpdateReason updateReason) {

    }

    @Override
    public void onMessageDeleted(com.twilio.conversations.Message message) {

    }

    @Override
    public void onParticipantAdded(Participant participant) {
        subscribeToParticipant(participant);
    }

    private void subscribeToParticipant(Participant participant) {
        if (!Objects.equals(participant.getIdentity(), client.getMyIdentity())) {
            participant.getAndSubscribeUser(this::notifyPresence);
        }
    }

    private void notifyPresence(User user) {
        if (!CollectionUtils2.isNullOrEmpty(listeners)) {
            for (ConversationEventListener l : listeners) {
                l.onConnectionChanged(user.isOnline());
            }
        }
    }

    @Override
    public void onParticipantUpdated(Participant participant, Participant.UpdateReason updateReason) {
        if (!CollectionUtils2.isNullOrEmpty(listeners) && !participant.getIdentity().equals(client.getMyIdentity())) {
            for (ConversationEventListener l : listeners) {
                l.onParticipantUpdated(participant, updateReason);
            }
        }
    }

    @Override
    public void onParticipantDeleted(Participant participant) {
        if (!Objects.equals(participant.getIdentity(), client.getMyIdentity())) {
            participant.getAndSubscribeUser(ConversationRepository::unsubscribeUser);
        }
    }

    private static void unsubscribeUser(User user) {
        user.unsubscribe();
    }

    @Override
    public void onTypingStarted(Conversation conversation, Participant participant) {
        if (!CollectionUtils2.isNullOrEmpty(listeners)) {
            for (ConversationEventListener l : listeners) {
                l.onParticipantJoined(conversation, participant);
            }
        }
    }

    @Override
    public void onTypingEnded(Conversation conversation, Participant participant) {
        if (!CollectionUtils2.isNullOrEmpty(listeners)) {
            for (ConversationEventListener l : listeners) {
                l.onParticipantLeft(conversation, participant);
            }
        }
    }

    @Override
    public void onSynchronizationChanged(Conversation conversation) {
        syncStatus.onNext(conversation.getSynchronizationStatus());
        if (conversation.getSynchronizationStatus()==Conversation.SynchronizationStatus.ALL) {
            for (Participant p : conversation.getParticipantsList()) {
                subscribeToParticipant(p);
            }
        }
    }

    @Override
    public void onUserUpdated(User user, User.UpdateReason updateReason) {
        if (!client.getMyIdentity().equals(user.getIdentity())) {
            if (updateReason==User.UpdateReason.REACHABILITY_ONLINE) {
                if (!CollectionUtils2.isNullOrEmpty(listeners)) {
                    for (ConversationEventListener l : listeners) {
                        l.onConnectionChanged(user.isOnline());
                    }
                }
            }
        }
    }

    @Override
    public void onUserSubscribed(User user) {
    }

    @Override
    public void onUserUnsubscribed(User user) {
    }

    @Override
    public void onAddedToConversationNotification(String channelSid) {

    }

    @Override
    public void onRemovedFromConversationNotification(String channelSid) {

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

    }

    @Override
    public void onTokenAboutToExpire() {

    }

    @Override
    public void onConversationAdded(Conversation conversation) {

    }

    @Override
    public void onConversationDeleted(Conversation conversation) {

    }

    @Override
    public void onConversationSynchronizationChange(Conversation conversation) {

    }

    @Override
    public void onConversationUpdated(Conversation conversation, Conversation.UpdateReason updateReason) {

    }

    @Override
    public void onError(ErrorInfo errorInfo) {

    }

    @Override
    public void onNewMessageNotification(String conversationSid, String messageSid, long messageIndex) {

    }

    @Override
    public void onClientSynchronization(ConversationsClient.SynchronizationStatus synchronizationStatus) {

    }
}
