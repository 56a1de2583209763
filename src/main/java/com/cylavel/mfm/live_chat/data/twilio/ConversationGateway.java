package com.cylavel.mfm.live_chat.data.twilio;

import com.cylavel.mfm.live_chat.data.model.Message;
import com.cylavel.mfm.live_chat.data.model.MessageAttributes;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

public interface ConversationGateway {
    a_2 subscribeListener(ConversationEventListener subject);

    String getUserIdentity();

    a_2 sendMessage(String text);

    a_2 sendEvent(MessageAttributes.MessageType messageType, MessageAttributes atts);

    void sendTypingIndicator();

    void markAllRead();

    m<Long> observeUnreadCount();

    m<List<Message>> observeLastMessages(int numMessages);

    v<List<Message>> getMessagesBefore(long messageIndex, int count);

    void setEventListener(MessageListener listener);

    long getLastReadIndex();

    void setMessageSubject(io.reactivex.subjects.BehaviorSubject<Message> subject);

    long getOtherLastReadIndex();

    a_2 joinChannel();

    a_2 leaveChannel();

    a_2 updateReadIndex(Message message);

    void updateMessage(Message message);

    a_2 unsubscribeListener(ConversationEventListener listener);
}
