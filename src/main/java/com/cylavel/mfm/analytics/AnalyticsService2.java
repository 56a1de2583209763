/*
 * Base HTTP client for the MW "AnalyticsService", shared by the member and IWS variants, which
 * differ only in the request interceptor they pass up. sendEvents posts the JSON body built by
 * buildEventsPayload to the "Events" path.
 */
package com.cylavel.mfm.analytics;

import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.JsonBuilder;
import com.cylavel.common.lang.http.RequestInterceptor;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.auth.ServerClock;
import com.cylavel.mfm.MwApiClient;

import java.util.List;

import javax.inject.Inject;

@MemberScoped
public abstract class AnalyticsService2 extends MwApiClient {
    @Inject
    ServerClock memberProvider;
    @Inject
    SessionDurationFunction durationFunction;

    @Inject
    AnalyticsService2(RequestInterceptor tokenInterceptor) {
        super("AnalyticsService", tokenInterceptor);
    }

    void sendEvents(List<AnalyticsMetaEvent> events, String session, String formerToken)
    {
        postJson(null, "Events", buildEventsPayload(session, formerToken, events));
    }

    /**
     * Produces an "Events" list, plus "RefreshToken" and "MemberToken" only for non-null
     * arguments. AuditingTokenCall passes two nulls, so only the event list is built. Each event
     * is serialized by its own toPayload.
     */
    static JsonBuilder buildEventsPayload(String session, String formerToken, Iterable<AnalyticsMetaEvent> events) {
        JsonBuilder payload = new JsonBuilder();
        payload.put("Events", CollectionUtils2.transform(events, AnalyticsService2::toEventPayload));
        if (session != null) {
            payload.putString("RefreshToken", session);
        }
        if (formerToken != null) {
            payload.putString("MemberToken", formerToken);
        }
        return payload;
    }

    private static JsonBuilder toEventPayload(AnalyticsMetaEvent event) {
        return event.toPayload();
    }
}
