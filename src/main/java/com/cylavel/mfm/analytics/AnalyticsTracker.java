/*
 * Keeps a bounded, lock-guarded queue of MW analytics events and sends it to the server in
 * batches. Events enter through track, which filters them and calls queueEvent. A batch is sent
 * when a filter rule matches, when the queue reaches the configured threshold, on a timer started
 * by start and refreshed on each resume, or on an explicit flush. Every send runs through the
 * flushExecutor debouncer and ends in sendPending, which removes one group of events sharing the
 * head's actionName and resultName. Auditing calls can instead take events with takePending and
 * give them back through requeue; takePending returns null while sendPending has a batch in
 * flight.
 */
package com.cylavel.mfm.analytics;

import static com.cylavel.mfm.analytics.AnalyticsMetaField.ACTION;
import static com.cylavel.mfm.analytics.AnalyticsMetaField.RESULT_KEY;
import static com.cylavel.mfm.analytics.AnalyticsMetaField.SCREEN;

import android.content.Context;
import android.content.Intent;

import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ResultFuture;
import com.cylavel.common.android.UiThreadUtils;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.Debouncer;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.common.lang.StringUtils2;
import com.cylavel.common.lang.function.Supplier;
import com.cylavel.mfm.AppStartup;
import com.cylavel.mfm.ClientMessageException;
import com.cylavel.mfm.RootDetector;
import com.cylavel.mfm.HttpResponseException;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.auth.AuthComponent;
import com.cylavel.mfm.iws.SessionConfig;
import org.apache.commons.lang3.StringUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
public class AnalyticsTracker {
    /**
     * Cap on queue length; queueEvent drops the oldest events first to stay within it.
     */
    private static final int MAX_QUEUED_EVENTS = 1000;
    private static final String TRACKER_EVENT_NAME = "MW_ANALYTICS_TRACKER";
    private static final String EXCEPTION_ACTION = "EXCEPTION";
    private static final Logger2 logger = Logger2.LogFactory.create();

    @Inject
    private Provider<InstitutionSettings> settingsProvider;
    @Inject
    private Provider<SessionConfig> iwsConfigProvider;
    @Inject
    private Provider<MemberAnalyticsService> memberTrackerProvider;
    @Inject
    private Provider<IwsAnalyticsService> iwsTrackerProvider;
    @Inject
    private AppStartup scheduler;
    @Inject
    private AuthComponent authState;
    @Inject
    private RootDetector deviceInfo;

    /**
     * Every method that reads or changes the queue does so while holding its monitor.
     * removePending relies on its callers already holding that lock.
     */
    private final LinkedList<AnalyticsMetaEvent> pendingEvents = new LinkedList<>();
    /**
     * Flush period in milliseconds, or -1 when timed flushing is off.
     */
    private long flushIntervalMs = -1;
    /**
     * True from the moment sendPending starts taking a batch until that send ends; takePending
     * returns null while it is set.
     */
    private boolean flushing;
    /**
     * Set after a send made while not authenticated gets a 401. While it is set, sendPending sends
     * nothing unless the user is authenticated.
     */
    private boolean unauthorized = false;

    /**
     * Each scheduled or submitted job supplies the service to use, and the work always goes
     * through sendPending.
     */
    private final Debouncer<AnalyticsService2> flushExecutor =
            new Debouncer<AnalyticsService2>(MfmApp.scheduledThreadPool) {
                @Override
                protected void doWork(Supplier<AnalyticsService2> provider) {
                    sendPending(provider.get());
                }
            };

    @Inject
    private AnalyticsTracker() {}

    /**
     * The order matters. The tracker service is started, then the interval is read from the
     * current SessionConfig. The first timed flush is scheduled only when that interval is not -1,
     * and a resume task is registered to refresh the interval later.
     */
    public void start() {
        Context context = AppContextHolder.context;
        context.startService(new Intent(context, MwAnalyticsTrackerService.class));
        flushIntervalMs = flushIntervalMillis();
        if (flushIntervalMs > -1) {
            flushExecutor.scheduleAfter(flushIntervalMs, this::scheduledFlush);
        }
        scheduler.addResumeTask(this::scheduleNextFlush);
    }

    /**
     * The service is chosen on the main thread when the flush fires, so a timed flush uses the
     * member service once the user is authenticated.
     */
    private AnalyticsService2 scheduledFlush() {
        return UiThreadUtils.callOnMainThread(this::currentService);
    }

    private AnalyticsService2 currentService() {
        return authState.isAuthenticated() ? memberTrackerProvider.get() : iwsTrackerProvider.get();
    }

    private void scheduleNextFlush() {
        flushIntervalMs = flushIntervalMillis();
        if (flushIntervalMs > -1) {
            // The member service is looked up once here and captured, so the flush started on
            // resume always sends through it, whatever the auth state when it runs.
            MemberAnalyticsService service = memberTrackerProvider.get();
            flushExecutor.runNowAndSetDelay(flushIntervalMs, () -> asMemberService(service));
        }
    }

    private long flushIntervalMillis() {
        SessionConfig config = iwsConfigProvider.get();
        // For example, flushSeconds 30 gives 30000, while a value of 0 or analytics being disabled
        // gives -1. The long literal keeps the multiplication in long arithmetic.
        return config.mwAnalyticsEnabled && config.mwSettings.flushSeconds > 0
                ? config.mwSettings.flushSeconds * 1000l
                : -1;
    }

    private void queueEvent(AnalyticsMetaEvent event) {
        InstitutionSettings settings = settingsProvider.get();
        SessionConfig sessionConfig = settings.sessionConfig;
        // Events are dropped silently when the version is unsupported or MW analytics is off.
        if (!settings.isVersionSupported() || !sessionConfig.mwAnalyticsEnabled) {
            return;
        }
        synchronized (pendingEvents) {
            // Removes from the head until fewer than MAX_QUEUED_EVENTS remain, so after the add
            // the queue holds at most 1000 events.
            while (pendingEvents.size() >= MAX_QUEUED_EVENTS) {
                pendingEvents.removeFirst();
            }
            pendingEvents.add(event);
            // For example, with flushThreshold 20, the 20th queued event triggers a send, and a
            // matching filter rule triggers one at any size. The service is chosen from the auth
            // state at enqueue time.
            if (shouldFlush(event, sessionConfig)
                    || sessionConfig.mwSettings.flushThreshold != null
                    && pendingEvents.size() >= sessionConfig.mwSettings.flushThreshold) {
                AnalyticsService2 service = authState.isAuthenticated()
                        ? memberTrackerProvider.get()
                        : iwsTrackerProvider.get();
                flushExecutor.submit(() -> asService(service));
            }
        }
    }

    public void flush(Supplier<AnalyticsService2> service) {
        if (!flushing) {
            // Nothing is submitted if a send is already running. Otherwise it waits at most 4
            // seconds for the send. Interrupts, failures and timeouts are only logged, so callers
            // never see them.
            Future<?> flush = flushExecutor.submit(service);
            if (flush != null) {
                try {
                    flush.get(4, TimeUnit.SECONDS);
                } catch (InterruptedException | ExecutionException | TimeoutException e) {
                    logger.e(e);
                }
            }
        }
    }

    private void sendPending(@Nullable AnalyticsService2 service) {
        // Nothing is sent without a service or an active user, or when unauthorized is set and the
        // user is not authenticated.
        if (service == null || !MfmApp.activeUserExists
                || !(authState.isAuthenticated() || !unauthorized)) {
            return;
        }
        String session;
        String formerToken;
        List<AnalyticsMetaEvent> events;
        synchronized (pendingEvents) {
            flushing = true;
            if (pendingEvents.isEmpty()) {
                flushing = false;
                return;
            }
            // One batch holds only the events whose actionName and resultName equal the head's, so
            // events carrying other values wait for a later send.
            AnalyticsMetaEvent head = pendingEvents.getFirst();
            session = head.actionName;
            formerToken = head.resultName;
            events = removePending(session, formerToken);
        }
        try {
            // Wait for the session before sending events
            ResultFuture sessionFuture = deviceInfo.getRootCheck();
            // The flush thread blocks here until RootDetector's root-check future completes, then
            // posts.
            if (!sessionFuture.isDone()) {
                sessionFuture.get();
            }
            service.sendEvents(events, session, formerToken);

        } catch (Throwable e) {
            try {
                synchronized (pendingEvents) {
                    // Failed events go back to the front so they keep their order ahead of newer
                    // events.
                    pendingEvents.addAll(0, events);
                    if (!authState.isAuthenticated()
                            && e instanceof ClientMessageException
                            && ((ClientMessageException) e).statusCode == 401) {
                        unauthorized = true;
                    }
                    // This event is logged while the lock is held. The nested track call re-enters
                    // the same monitor, which Java allows on the same thread, and if the event is
                    // queued it lands after the restored events.
                    Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                            .put(SCREEN, TRACKER_EVENT_NAME)
                            .put(ACTION, "MW_REQUEST")
                            .put(RESULT_KEY, EXCEPTION_ACTION));
                }
                logger.e(e);
            } finally {
                flushing = false;
            }
        }
        // Reached on success; the failure path clears the flag in its finally block.
        flushing = false;
    }

    /**
     * Takes events matching (null, null), then (session, null), then (session, formerToken), and
     * leaves all other groups queued. For example, with session "S" and a null formerToken, the
     * second and third calls both look for ("S", null), so the third finds nothing. It returns
     * null rather than a list while a send is in flight.
     */
    List<AnalyticsMetaEvent> takePending(String session, String formerToken) {
        synchronized (pendingEvents) {
            if (flushing) {
                return null;
            }
            List<AnalyticsMetaEvent> events = removePending(null, null);
            events.addAll(removePending(session, null));
            events.addAll(removePending(session, formerToken));
            return events;
        }
    }

    /**
     * Appends to the end of the queue, unlike sendPending, which restores at the front. Null or
     * empty lists are ignored, which covers the null from takePending. Only an
     * HttpResponseException also logs a tracker failure event.
     */
    void requeue(List<AnalyticsMetaEvent> events, Throwable e) {
        if (CollectionUtils2.isNullOrEmpty(events)) {
            return;
        }

        synchronized (pendingEvents) {
            pendingEvents.addAll(events);
            if (e instanceof HttpResponseException) {
                Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                        .put(SCREEN, TRACKER_EVENT_NAME)
                        .put(ACTION, "MW_REQUEST")
                        .put(RESULT_KEY, EXCEPTION_ACTION));
            }
        }
    }

    /**
     * Removes and returns every event whose actionName equals session and whose resultName equals
     * formerToken, with null matching null. Callers must hold the pendingEvents lock.
     */
    List<AnalyticsMetaEvent> removePending(@Nullable String session, String formerToken) {
        List<AnalyticsMetaEvent> events = new LinkedList<>();
        for (Iterator<AnalyticsMetaEvent> it = pendingEvents.iterator(); it.hasNext(); ) {
            AnalyticsMetaEvent event = it.next();
            if (LangUtils.equalsNullSafe(event.actionName, session)
                    && LangUtils.equalsNullSafe(event.resultName, formerToken)) {
                events.add(event);
                it.remove();
            }
        }
        return events;
    }

    /**
     * A rule matches when each of its non-empty fields (mwName, screen, action, result) equals the
     * event's value ignoring case. Empty fields match anything, and a rule with all four empty is
     * skipped. For example, a rule with only screen "LOGIN" matches any event whose SCREEN is
     * "login".
     */
    private static boolean shouldFlush(@Nonnull AnalyticsMetaEvent event, @Nonnull SessionConfig config) {
        for (SessionConfig.MwSettings.Filters.StatementFilter filter : config.mwSettings.filters.rules) {
            if (StringUtils2.allEmpty(new CharSequence[]{filter.mwName, filter.screen, filter.action, filter.result})) {
                continue;
            }
            if ((StringUtils.isEmpty(filter.mwName)
                    || StringUtils.equalsIgnoreCase(filter.mwName, event.getEventType().getMwName()))
                    && (StringUtils.isEmpty(filter.screen)
                    || StringUtils.equalsIgnoreCase(filter.screen, (String) event.get(SCREEN)))
                    && (StringUtils.isEmpty(filter.action)
                    || StringUtils.equalsIgnoreCase(filter.action, (String) event.get(ACTION)))
                    && (StringUtils.isEmpty(filter.result)
                    || StringUtils.equalsIgnoreCase(filter.result, (String) event.get(RESULT_KEY)))) {
                return true;
            }
        }
        return false;
    }

    void track(AnalyticsMetaEvent event) {
        // Events without SCREEN, or for which hasMwFields is false, never reach the queue.
        if (!event.contains(SCREEN) || !event.hasMwFields()) {
            return;
        }
        queueEvent(event);
    }


    /**
     * These identity helpers only widen the static type, so the lambdas fit
     * Supplier<AnalyticsService2>.
     */
    private static AnalyticsService2 asMemberService(MemberAnalyticsService memberService) {
        return memberService;
    }

    private static AnalyticsService2 asService(AnalyticsService2 service) {
        return service;
    }
}
