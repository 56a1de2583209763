/*
 * Retrofit interface declaring one POST to the OndotCardHubService/GetSsoPayload path, resolved
 * against whatever base the service is created with in NetworkModule, with the request model as
 * body.
 */
package com.cylavel.mfm.ondot_cardhub.data.network.api;

import com.cylavel.mfm.ondot_cardhub.data.model.GetSsoPayloadRequestApiModel;
import com.cylavel.mfm.ondot_cardhub.data.model.GetSsoPayloadResponseApiModel;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface OndotCardhubMwApiService {

    @POST("OndotCardHubService/GetSsoPayload")
    Single<GetSsoPayloadResponseApiModel> getSsoPayload(
            @Body GetSsoPayloadRequestApiModel request
    );
}
