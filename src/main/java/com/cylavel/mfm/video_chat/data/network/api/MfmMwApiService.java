/*
 * Retrofit declaration of the video chat endpoints. Each method returns an RxJava Single, so the
 * HTTP request runs on subscription and yields one parsed response or an error. Calls start by
 * skill, specialist or session; later end, cancel or rate posts refer to the room, and for cancel
 * the task, taken from the call response.
 */
package com.cylavel.mfm.video_chat.data.network.api;

import com.cylavel.mfm.MwResponse;
import com.cylavel.mfm.video_chat.data.model.CallBySessionIdRequestApiModel;
import com.cylavel.mfm.video_chat.data.model.CallBySessionIdResponseApiModel;
import com.cylavel.mfm.video_chat.data.model.CallBySkillIdRequestApiModel;
import com.cylavel.mfm.video_chat.data.model.CallBySpecialistIdRequestApiModel;
import com.cylavel.mfm.video_chat.data.model.CallResponseApiModel;
import com.cylavel.mfm.video_chat.data.model.CallsResponseApiModel;
import com.cylavel.mfm.video_chat.data.model.CancelCallRequestApiModel;
import com.cylavel.mfm.video_chat.data.model.EndCallRequestApiModel;
import com.cylavel.mfm.video_chat.data.model.RateCallRequestApiModel;
import com.cylavel.mfm.video_chat.data.model.SettingsResponseApiModel;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface MfmMwApiService {

    /**
     * Fetches rating setup and specialist skills; call before offering ratings, since
     * isRateEnabled comes from here.
     */
    @GET("VideoChatService/Settings")
    Single<SettingsResponseApiModel> getSettings();

    /**
     * Starts a call chosen by skill; returns the same room, token and task trio as
     * callBySpecialistId.
     */
    @POST("VideoChatService/Call/BySkillId")
    Single<CallResponseApiModel> callBySkillId(@Body CallBySkillIdRequestApiModel id);

    /**
     * Ends a connected call by room id; the result is a plain MwResponse with no payload.
     */
    @POST("VideoChatService/EndCall")
    Single<MwResponse> endCall(@Body EndCallRequestApiModel request);


    /**
     * Cancels a call by room and task id, both taken from CallResponseApiModel.
     */
    @POST("VideoChatService/CancelCall")
    Single<MwResponse> cancelCall(@Body CancelCallRequestApiModel request);

    /**
     * Starts a call with a specific specialist for the given skill title.
     */
    @POST("VideoChatService/Call/BySpecialistId")
    Single<CallResponseApiModel> callBySpecialistId(@Body CallBySpecialistIdRequestApiModel request);

    /**
     * Loads the call history list.
     */
    @GET("VideoChatService/Calls")
    Single<CallsResponseApiModel> getCalls();

    /**
     * Posts a score and message for a room.
     */
    @POST("VideoChatService/Call/Rate")
    Single<MwResponse> rateCall(@Body RateCallRequestApiModel request);

    /**
     * Joins by session id; the response carries a room and token but no task id.
     */
    @POST("VideoChatService/Call/BySessionId")
    Single<CallBySessionIdResponseApiModel> callBySessionId(@Body CallBySessionIdRequestApiModel request);
}
