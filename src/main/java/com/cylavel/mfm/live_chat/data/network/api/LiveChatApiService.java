/*
 * Retrofit endpoints of the chat server. Each is a POST whose full address is passed on every call
 * through @Url, so the caller supplies the server base. Calls that return Single decode a response
 * body; Completable calls only report success or failure.
 */
package com.cylavel.mfm.live_chat.data.network.api;

import com.cylavel.mfm.live_chat.data.model.AddMessageRequestApiModel;
import com.cylavel.mfm.live_chat.data.model.AddSystemMessageRequestApiModel;
import com.cylavel.mfm.live_chat.data.model.GetMessagesRequestApiModel;
import com.cylavel.mfm.live_chat.data.model.GetMessagesResponseApiModel;
import com.cylavel.mfm.live_chat.data.model.JoinCallRequestApiModel;
import com.cylavel.mfm.live_chat.data.model.JoinCallResponseApiModel;
import com.cylavel.mfm.live_chat.data.model.LiveChatRatingRequestApiModel;

import io.reactivex.Completable;
import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface LiveChatApiService {

    /**
     * Returns the messages chosen by the selectors in the request body.
     */
    @POST
    Single<GetMessagesResponseApiModel> getMessages(@Url String url,
                                               @Body GetMessagesRequestApiModel requestApiModel);

    @POST
    Single<JoinCallResponseApiModel> joinCall(@Url String url,
                                         @Body JoinCallRequestApiModel requestApiModel);

    /**
     * Both parameters carry the required marker; only completion or an error comes back.
     */
    @POST
    Completable addMessage(@Url String url, //required
                   @Body AddMessageRequestApiModel addMessageRequestApiModel);//required

    @POST
    Completable addSystemMessage
            (@Url String url,
             @Body AddSystemMessageRequestApiModel addSystemMessageRequestApiModel);

    /**
     * Sends a LiveChatRatingRequestApiModel; no reply body is read.
     */
    @POST
    Completable rate
            (@Url String url,
             @Body LiveChatRatingRequestApiModel ratingApiModel);

}
