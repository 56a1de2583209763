/*
 * Contract for chat server calls: posting user and system messages, fetching messages by selector,
 * joining a call and sending ratings. LiveChatRemoteClient implements each one by building the
 * matching request model and posting it under the base URL held in ServerUrlHolder.
 */
package com.cylavel.mfm.live_chat.data.network.api;

import com.cylavel.mfm.live_chat.data.model.GetMessagesRequestApiModel;
import com.cylavel.mfm.live_chat.data.model.GetMessagesResponseApiModel;
import com.cylavel.mfm.live_chat.data.model.JoinCallResponseApiModel;
import com.cylavel.mfm.live_chat.data.model.LiveChatRatingRequestApiModel;
import com.cylavel.mfm.live_chat.data.model.MessageAttributes;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public interface LiveChatRemote {

    Completable addMessage(String twilioChannelId, String globalChannelId, String body, String attributes);

    Completable addSystemMessage(MessageAttributes.MessageType messageType, String twilioChannelId, String globalChannelId, String attributes);

    /**
     * Each selector pairs a message id with a timestamp to choose which messages come back.
     */
    Single<GetMessagesResponseApiModel> getMessages(String twilioChannelId,
                                               String globalChannelId,
                                               GetMessagesRequestApiModel.MessageSelector[] messageSelectors);

    Single<JoinCallResponseApiModel> joinCall(String incomingCallTimeStamp,
                                         String twilioChannelId,
                                         String globalChannelId);

    /**
     * Ratings attach to one message, named by its global channel id and timestamp.
     */
    Completable rate(String messageGlobalChannelId, String messageTimeStamp, List<LiveChatRatingRequestApiModel.RatingAnswer> ratings);

}
