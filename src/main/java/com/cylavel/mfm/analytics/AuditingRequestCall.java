/*
 * Attaches pending MW events to a request model before an RxJava call runs, and gives them back to
 * AnalyticsTracker if the call fails.
 */
package com.cylavel.mfm.analytics;

import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.function.Supplier;
import com.cylavel.common.lang.http.HttpResponse;
import com.cylavel.mfm.HttpResponseException;
import com.cylavel.mfm.MwResponse;
import com.cylavel.mfm.mvp.model.BaseAnalyticRequest;
import com.cylavel.mfm.mvp.presentation.mapper.AuditEventMapper;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;
import javax.inject.Inject;

import retrofit2.HttpException;

public class AuditingRequestCall implements AuditingCall<io.reactivex.Single<? extends MwResponse>, BaseAnalyticRequest>
{
    @Inject private AnalyticsTracker tracker;
    @Inject private AuditEventMapper requestMapper;

    @Override
    public io.reactivex.Single<? extends MwResponse> execute(String session,
                                                        @Nullable String formerToken,
                                                        BaseAnalyticRequest request,
                                                        Supplier<io.reactivex.Single<? extends MwResponse>> call) {
        // Events are taken before the call is built and may be null while the tracker is sending.
        // On success they are not requeued, so this request is their only delivery.
        List<AnalyticsMetaEvent> events = tracker.takePending(session, formerToken);
        attachAuditEvents(events, request);
        // doOnError only observes the error; the subscriber still receives it after the events are
        // requeued.
        return call.get().doOnError((Throwable t) -> onFailure(events, t));
    }

    private void onFailure(List<AnalyticsMetaEvent> events, Throwable t)
    {
        reportFailure(events, t);
    }

    private void attachAuditEvents(List<AnalyticsMetaEvent> events, BaseAnalyticRequest request)
    {
        if (CollectionUtils2.isNullOrEmpty(events)) return;
        List<BaseAnalyticRequest.AuditEventBatch> batches = new ArrayList<>();

        // All events go into one batch, and each mapped event's sequence is copied into its
        // details object.
        List<BaseAnalyticRequest.AuditEvent> auditEvents = requestMapper.convertAll(events);
        for (BaseAnalyticRequest.AuditEvent auditEvent : auditEvents) {
            auditEvent.getDetails().setSequence(auditEvent.getSequence());
        }
        batches.add(new BaseAnalyticRequest.AuditEventBatch(auditEvents));
        request.setAuditEvents(batches);
    }

    private void reportFailure(List<AnalyticsMetaEvent> events, Throwable t) {
        // Retrofit HttpExceptions are wrapped as HttpResponseException, so requeue, which checks
        // only for that type, also logs the tracker failure event.
        Throwable trackedError = t instanceof HttpException
                ? new HttpResponseException(new HttpResponse(((HttpException) t).response().raw()))
                : t;
        tracker.requeue(events, trackedError);
    }
}
