/*
 * Adds pending MW events as "AuditEvents" to a JSON payload before running a call that returns a
 * string, and requeues them if the call throws.
 */
package com.cylavel.mfm.analytics;

import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.JsonBuilder;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.function.Supplier;
import com.cylavel.mfm.RootDetector;
import com.cylavel.mfm.auth.ServerClock;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;
import javax.inject.Inject;

public class AuditingTokenCall implements AuditingCall<String, JsonBuilder> {
    @Inject
    SessionDurationFunction durationFunction;
    @Inject
    private AnalyticsTracker tracker;
    @Inject
    private ServerClock serverTimeProvider;
    @Inject
    private RootDetector deviceInfo;

    @Override
    public String execute(String session,
                          @Nullable String formerToken,
                          JsonBuilder payload,
                          Supplier<String> call) {
        List<AnalyticsMetaEvent> events = null;
        try {
            // Events are taken only once the root check has finished. Otherwise the call runs
            // without them and nothing waits.
            if (deviceInfo.getRootCheck().isDone()) {
                events = tracker.takePending(session, formerToken);
                appendAuditEvents(payload, events);
            }
            return call.get();
        } catch (Throwable e) {
            if (events != null) {
                tracker.requeue(events, e);
            }
            // After the events are requeued, the failure is passed back to the caller through
            // LangUtils.propagate.
            throw LangUtils.propagate(e);
        }
    }

    private static void appendAuditEvents(JsonBuilder payload, List<AnalyticsMetaEvent> events) {
        if (CollectionUtils2.isNullOrEmpty(events)) {
            return;
        }
        // The value is a single-element collection holding a payload with only the "Events" list,
        // since both tokens are null.
        payload.put("AuditEvents", Collections.singleton(AnalyticsService2.buildEventsPayload(null, null, events)));
    }
}
