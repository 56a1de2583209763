/*
 * Chat server client that turns each LiveChatRemote call into a request model plus a full endpoint
 * address, then hands both to LiveChatApiService. Every address is the ServerUrlHolder value
 * followed by a fixed path. The address is read when the method is called, not when the returned
 * Single or Completable is subscribed, so a successful settings call must set the URL first.
 */
package com.cylavel.mfm.live_chat.data.network.api;

import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.live_chat.data.model.AddMessageRequestApiModel;
import com.cylavel.mfm.live_chat.data.model.AddSystemMessageRequestApiModel;
import com.cylavel.mfm.live_chat.data.model.GetMessagesRequestApiModel;
import com.cylavel.mfm.live_chat.data.model.GetMessagesResponseApiModel;
import com.cylavel.mfm.live_chat.data.model.JoinCallRequestApiModel;
import com.cylavel.mfm.live_chat.data.model.JoinCallResponseApiModel;
import com.cylavel.mfm.live_chat.data.model.LiveChatRatingRequestApiModel;
import com.cylavel.mfm.live_chat.data.model.MessageAttributes;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

import javax.inject.Inject;

@MemberScoped
public class LiveChatRemoteClient implements LiveChatRemote {

    @Inject
    private LiveChatApiService apiService;

    @Inject
    private ServerUrlHolder urlHolder;

    @Override
    public Completable addMessage(String twilioChannelId,
                          String globalChannelId,
                          String body,
                          String attributes) {
        AddMessageRequestApiModel addMessageRequestApiModel =
                new AddMessageRequestApiModel(twilioChannelId, globalChannelId, body, attributes);
        // With base B the message is posted to B followed by /livechat/channel/messages/add. The
        // strings are joined as they stand, so a B that ends in a slash gives a double slash.
        return apiService.addMessage(urlHolder.getUrl() + "/livechat/channel/messages/add", addMessageRequestApiModel);
    }

    @Override
    public Single<GetMessagesResponseApiModel> getMessages(String twilioChannelId, String globalChannelId, GetMessagesRequestApiModel.MessageSelector[] messageSelectors) {
        GetMessagesRequestApiModel requestApiModel =
                new GetMessagesRequestApiModel(twilioChannelId, globalChannelId, messageSelectors);
        // The selectors pass unchanged into the request body.
        return apiService.getMessages(urlHolder.getUrl() + "/livechat/channel/messages", requestApiModel);
    }

    @Override
    public Single<JoinCallResponseApiModel> joinCall(String incomingCallTimeStamp, String twilioChannelId,
                                                String globalChannelId) {
        JoinCallRequestApiModel requestApiModel =
                new JoinCallRequestApiModel(incomingCallTimeStamp, twilioChannelId, globalChannelId);
        // The response carries the access token and room id for the call.
        return apiService.joinCall(urlHolder.getUrl() + "/livechat/channel/call/join", requestApiModel);
    }

    @Override
    public Completable addSystemMessage(MessageAttributes.MessageType messageType, String twilioChannelId, String globalChannelId, String attributes) {
        AddSystemMessageRequestApiModel addMessageRequestApiModel =
                new AddSystemMessageRequestApiModel(messageType, twilioChannelId, globalChannelId, attributes);
        // System messages have their own path, /messages/system/add, beside the path for user
        // messages.
        return apiService.addSystemMessage(urlHolder.getUrl() + "/livechat/channel/messages/system/add", addMessageRequestApiModel);
    }

    @Override
    public Completable rate(String messageGlobalChannelId, String messageTimeStamp, List<LiveChatRatingRequestApiModel.RatingAnswer> ratings) {
        LiveChatRatingRequestApiModel requestApiModel = new LiveChatRatingRequestApiModel(messageGlobalChannelId, messageTimeStamp, ratings);
        // Ratings post to /livechat/channel/rate under the same base.
        return apiService.rate(urlHolder.getUrl() + "/livechat/channel/rate", requestApiModel);
    }
}
