/*
 * Puts the video chat API onto the injected network service. Each method that sends data builds
 * its request model from the plain arguments, asks the service for the matching call and hands
 * both to sendRequest from the base class. The two reads with no body pass only the service call
 * to handleResponse. No state is kept besides the injected service, and nothing here subscribes,
 * so no request runs until the returned Single is subscribed.
 */
package com.cylavel.mfm.video_chat.data.network.api;

import com.cylavel.mfm.MwResponse;
import com.cylavel.mfm.auth.UserScoped;
import com.cylavel.mfm.mvp.BaseApiPresenter;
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

import javax.inject.Inject;

/**
 * One instance per signed-in user, so the injected service matches that user.
 */
@UserScoped
public class VideoChatRemoteApiImpl extends BaseApiPresenter implements VideoChatRemoteApi {

    /**
     * Field injection; the field stays null until the injector fills it, so methods must not run
     * before that.
     */
    @Inject
    private MfmMwApiService apiService;

    /**
     * POST calls go through sendRequest, which also receives the request model; GET calls, having
     * no body, go through handleResponse.
     */
    @Override
    public Single<CallResponseApiModel> callBySkillId(String id) {
        // A fresh model per call, so nothing is shared between concurrent requests.
        CallBySkillIdRequestApiModel request = new CallBySkillIdRequestApiModel(id);
        // The same model instance goes to the service call and to sendRequest.
        return sendRequest(apiService.callBySkillId(request), request);
    }

    @Override
    public Single<CallResponseApiModel> callBySpecialistId(String id, String skillTitle) {
        // Specialist id and skill title travel together in one body.
        CallBySpecialistIdRequestApiModel request = new CallBySpecialistIdRequestApiModel(id, skillTitle);
        return sendRequest(apiService.callBySpecialistId(request), request);
    }

    @Override
    public Single<CallBySessionIdResponseApiModel> callBySessionId(String id) {
        CallBySessionIdRequestApiModel request = new CallBySessionIdRequestApiModel(id);
        // Unlike the other call methods, this one returns the session response type.
        return sendRequest(apiService.callBySessionId(request), request);
    }

    @Override
    public Single<MwResponse> cancelCall(String request, String taskId) {
        // Room id and task id are both needed to cancel; either may be null, as nothing here
        // checks.
        CancelCallRequestApiModel cancelCallRequestApiModel = new CancelCallRequestApiModel(request, taskId);
        return sendRequest(apiService.cancelCall(cancelCallRequestApiModel), cancelCallRequestApiModel);
    }

    @Override
    public Single<MwResponse> endCall(String request) {
        EndCallRequestApiModel endCallRequestApiModel = new EndCallRequestApiModel(request);
        // Only the room id is sent to end the call.
        return sendRequest(apiService.endCall(endCallRequestApiModel), endCallRequestApiModel);
    }

    /**
     * No request body, so only the response is handled.
     */
    @Override
    public Single<SettingsResponseApiModel> getSettings() {
        return handleResponse(apiService.getSettings());
    }

    @Override
    public Single<CallsResponseApiModel> getCalls() {
        // Mirrors getSettings: a read with no body.
        return handleResponse(apiService.getCalls());
    }

    /**
     * roomId is the video room id of the finished call.
     */
    @Override
    public Single<MwResponse> rateCall(String roomId, int rate, String rateMessage) {
        // The rating and message are copied into the model unchanged.
        RateCallRequestApiModel request = new RateCallRequestApiModel(roomId, rate, rateMessage);
        return sendRequest(apiService.rateCall(request), request);
    }
}
