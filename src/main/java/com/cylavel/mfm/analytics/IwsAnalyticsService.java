/*
 * IWS-scoped MW analytics client that signs requests with BearerAuthInterceptor; the tracker uses
 * it while no user is authenticated.
 */
package com.cylavel.mfm.analytics;

import com.cylavel.mfm.auth.BearerAuthInterceptor;
import com.cylavel.mfm.iws.IwsScoped;

import javax.inject.Inject;

@IwsScoped
public class IwsAnalyticsService extends AnalyticsService2 {
    @Inject
    private IwsAnalyticsService(BearerAuthInterceptor tokenInterceptor) {
        super(tokenInterceptor);
    }
}
