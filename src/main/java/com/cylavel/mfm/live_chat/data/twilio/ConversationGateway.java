package com.cylavel.mfm.live_chat.data.twilio;

import com.cylavel.mfm.live_chat.data.model.Message;
import com.cylavel.mfm.live_chat.data.model.MessageAttributes;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

public interface ConversationGateway {
    Completable subscribeListener(ConversationEventListener subject);

    String getUserIdentity();

    Completable sendMessage(String text);

    Completable sendEvent(MessageAttributes.MessageType messageType, MessageAttributes atts);

    void sendTypingIndicator();

    void markAllRead();

    Observable<Long> observeUnreadCount();

    Observable<List<Message>> observeLastMessages(int numMessages);

    Single<List<Message>> getMessagesBefore(long messageIndex, int count);

    void setEventListener(MessageListener listener);

    long getLastReadIndex();

    void setMessageSubject(io.reactivex.subjects.BehaviorSubject<Message> subject);

    long getOtherLastReadIndex();

    Completable joinChannel();

    Completable leaveChannel();

    Completable updateReadIndex(Message message);

    void updateMessage(Message message);

    Completable unsubscribeListener(ConversationEventListener listener);
}
