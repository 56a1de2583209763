/*
 * Coordinates event persistence and sending through static state shared by all callers: an event
 * store, a scheduler and an ingestion payload. initialize builds them on a background task,
 * creating a SQLite-backed store if none exists, while configure builds them at once from a
 * supplied store. reportClientError saves each event, adds it to the payload and asks the
 * scheduler to send unless the app is in the foreground. tearDown clears every field, after which
 * reported events are dropped until setup runs again.
 */
package com.mitetia.sdk.common.analytics;

import android.content.Context;

import com.mitetia.sdk.common.SdkContext;
import com.mitetia.sdk.common.payload.BaseEvent;
import com.mitetia.sdk.common.payload.IngestionPayload;
import com.mitetia.sdk.common.persistence.EventStore;
import com.mitetia.sdk.common.persistence.SqliteEventStore;
import com.mitetia.sdk.common.scheduling.EventScheduler;
import com.mitetia.sdk.common.g.ForegroundState;
import com.mitetia.sdk.common.g.LifecycleManager;
import com.mitetia.sdk.common.network.transmission.FailureReason;
import com.mitetia.sdk.common.h.SequentialAsyncTask;

public class SdkFacade {

    /**
     * Set only by markInitialized and cleared by tearDown; initialize checks it but does not set
     * it.
     */
    private static boolean initialized = false;
    private static EventScheduler processor;
    private static EventStore store;
    private static IngestionPayload dispatcher;

    public static void markInitialized(Context context) {
        initialized = true;
    }

    public static void configure(Context context, EventStore eventStore) {
        setUp(context, eventStore);
    }

    public static void reportClientError(final BaseEvent event) {

        // Skip SDK-started events when running under a service
        String serviceName = System.getProperty("SERVICE_NAME");
        // Only SDK-started events are skipped, and only when the SERVICE_NAME system property
        // exists.
        if (serviceName != null && event.isSdkStarted()) {
            return;
        }

        new SequentialAsyncTask() {
            @Override
            protected void doInBackground(Object[] params) {
                // Until setUp has run, or after tearDown, events are dropped rather than queued.
                if (dispatcher == null || store == null) return;

                store.saveEvent(event);
                dispatcher.addEvent(event);
                Object state = null;
                if (LifecycleManager.getInstance() != null) {
                    state = LifecycleManager.getInstance().getState();
                }
                // A null lifecycle manager leaves state null, which is not a ForegroundState, so
                // the send is scheduled.
                if (!(state instanceof ForegroundState)) {
                    processor.scheduleSend(SdkContext.getInstance().getApplication(), store);
                }
            }
        }.execute2();
    }

    public static void storeRecord(final IngestionPayload payload) {
        new SequentialAsyncTask() {
            @Override
            protected void doInBackground(Object[] params) {
                store.deletePayload(payload);
            }
        }.execute2();
    }

    public static void onTransmissionFailure(final FailureReason failureReason) {
        new SequentialAsyncTask() {
            @Override
            protected void doInBackground(Object[] params) {
                // Only ClientError clears stored events; other failure reasons leave them for a
                // later send.
                if (failureReason == FailureReason.ClientError) {
                    store.resetEvents();
                }
            }
        }.execute2();
    }

    public static EventStore getStore(Context context) {
        if (store == null) {
            // Lazily created and then reused, so initialize after tearDown builds a fresh store.
            store = new SqliteEventStore(context);
        }
        return store;
    }

    private static void setUp(Context context, EventStore eventStore) {

        processor = new EventScheduler();
        store = eventStore;
        // The payload takes the Application from SdkContext rather than the passed context, so
        // setApplication must have been called first.
        dispatcher = new IngestionPayload(SdkContext.getInstance().getApplication());
    }

    public static void initialize(final Context appContext) {

        if(initialized) return;

        new SequentialAsyncTask() {
            @Override
            protected void doInBackground(Object[] params) {

                EventStore eventStore = getStore(appContext);
                setUp(appContext, eventStore);
            }
        }.execute2();
    }

    public static void tearDown() {
        initialized = false;
        processor = null;
        store = null;
        dispatcher = null;
    }
}
