/*
 * Retrofit endpoint declarations. Paths are relative to the base URL of the client that
 * createService builds in OverdraftApiModule, and both POSTs send the same request model as the
 * body.
 */
package com.cylavel.mfm.overdraft.data.network.api;

import com.cylavel.mfm.MwResponse;
import com.cylavel.mfm.overdraft.data.model.OptInOutRequestApiModel;
import com.cylavel.mfm.overdraft.data.model.SettingsResponseApiModel;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface OverdraftMwApiService {

    @GET("OverdraftService/Settings")
    Single<SettingsResponseApiModel> getSettings();

    @POST("OverdraftService/OptIn")
    Single<MwResponse> optIn(@Body OptInOutRequestApiModel request);

    @POST("OverdraftService/OptOut")
    Single<MwResponse> optOut(@Body OptInOutRequestApiModel request);
}
