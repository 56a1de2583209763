/*
 * Member-scoped MW analytics client that signs requests with MemberTokenInterceptor; the tracker
 * uses it once a user is authenticated and for resume flushes.
 */
package com.cylavel.mfm.analytics;

import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.auth.MemberTokenInterceptor;

import javax.inject.Inject;

@MemberScoped
public class MemberAnalyticsService extends AnalyticsService2 {
    @Inject
    private MemberAnalyticsService(MemberTokenInterceptor tokenInterceptor){
        super(tokenInterceptor);
    }
}
