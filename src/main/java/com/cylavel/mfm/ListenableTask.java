package com.cylavel.mfm;

import android.os.SystemClock;
import android.text.TextUtils;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ServiceRegistry;
import com.cylavel.common.lang.Logger2;
import com.cylavel.common.system.HttpCallFactory;
import com.cylavel.common.system.Tracer;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.AnalyticsService;
import com.cylavel.mfm.analytics.EventType;

import java.util.concurrent.Executor;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.inject.Inject;

import org.json.JSONException;

/**
 * Background task that reports its state via service interfaces.
 * <p/>
 * Tags used in this class via service interfaces:
 * <ul>
 * <li>{@code listenerKey} - reported together with the result of the task</li>
 * <li>{@code traceId} - obtained when the task starts and reported with its result</li>
 * </ul>
 */
public abstract class ListenableTask {

    private static final Logger2 LOG = Logger2.LogFactory.getLogger();

    /**
     * Set on the worker thread while doInBackground runs and on the main thread while callbacks
     * run, so code inside can find its task.
     */
    private static final ThreadLocal<ListenableTask> currentTask = new ThreadLocal<ListenableTask>();

    static ListenableTask currentTask() {
        return currentTask.get();
    }

    @Inject
    protected Tracer tracer;
    @Inject
    private Executor executor;
    @Inject
    private AnalyticsService analytics;

    /**
     * Cancelled+exception are mutually exclusive.
     * If Cancelled is true or Exception is not null - the task was not successful.
     */
    private boolean started;
    /**
     * Once finished is true the task has either completed or been cancelled; executeInBackground
     * then skips notifying.
     */
    private boolean finished;
    private boolean cancelled;
    private Throwable failure;

    private Thread executingThread;

    private String analyticsKey;
    private String analyticsName;
    private String analyticsSubtype;

    private String listenerKey;
    private String traceId;
    private Integer elapsedMillis;
    /**
     * Held by the worker after doInBackground returns, so interruptThread cannot reach a thread
     * that has moved on to other work.
     */
    private final Lock taskLock = new ReentrantLock();

    /**
     * A task runs at most once; calling start() a second time fails the check.
     */
    public final synchronized void start() {
        checkNotStarted();
        if (finished) {
            return;
        }
        started = true;

        // Members are injected here and not at construction, so executor and analytics are ready
        // only after start().
        ServiceRegistry.injector.injectMembers(this);
        onPrepare();

        traceId = analytics.getGuid();
        // The trace id is taken before the work is handed off, so it exists before any completion
        // is reported.
        executor.execute(this::executeInBackground);
    }

    protected final synchronized void checkNotStarted() {
        com.google.common.base.Preconditions.checkState(!started, "Task is already started.");
    }

    /**
     * Runs the task on the executor thread and records its outcome.
     */
    protected void executeInBackground() {
        Throwable thr;
        synchronized (this) {
            executingThread = Thread.currentThread();
            tracer.beginSection("ListenableTask#executeInBackground - " + getClass().getName());
            // Pool threads may carry a foreign class loader; this sets the app's one for the
            // duration of the task.
            executingThread.setContextClassLoader(ListenableTask.class.getClassLoader());
        }
        currentTask.set(this);
        long start = SystemClock.elapsedRealtime();
        try {
            doInBackground();
            thr = null;
        } catch (Throwable t) {
            // Every Throwable is caught and kept as the failure, so even Errors end up reported
            // through onFailure.
            thr = t;
            LOG.error(t);
        }
        synchronized (this) {
            elapsedMillis = (int) (SystemClock.elapsedRealtime() - start);
            tracer.endSection("ListenableTask#executeInBackground - " + getClass().getName());
        }
        // held from here on, so a later cancel() no longer interrupts this thread
        taskLock.lock();
        // clears an interrupt that arrived after doInBackground returned, so it does not reach
        // the next work on this thread
        Thread.interrupted();
        currentTask.set(null);

        synchronized (this) {
            executingThread = null;

            // cancel() has already set finished, so the result is dropped and no callbacks run.
            if (finished) {
                // task has been cancelled
                return;
            }

            finished = true;

            failure = thr;

        }

        notifyFinished();
    }

    /**
     * Dispatches the completion callbacks to the main thread.
     */
    protected void notifyFinished() {
        AndroidUtils.runOnMainThread(this::notifyCompleteListeners);
    }

    private void notifyCompleteListeners() {
        // Analytics are sent only when both key and name are set; a cancelled task sends neither
        // timing nor event.
        if (analyticsKey != null && analyticsName != null) {
            if (isSucceeded()) {
                analytics.trackTiming(analyticsKey, analyticsName, "OK", getElapsed());
                analytics.trackMetaEvent(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                    .put(AnalyticsMetaField.SCREEN, analyticsKey)
                    .put(AnalyticsMetaField.ACTION, analyticsName)
                    .put(AnalyticsMetaField.RESULT_KEY, TextUtils.isEmpty(analyticsSubtype) ? "SUCCESS" : analyticsSubtype + "_SUCCESS"));
            } else if (isFailed()) {
                analytics.trackTiming(analyticsKey, analyticsName, "FAILED", getElapsed());
                analytics.trackMetaEvent(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                    .put(AnalyticsMetaField.SCREEN, analyticsKey)
                    .put(AnalyticsMetaField.ACTION, analyticsName)
                    .put(AnalyticsMetaField.RESULT_KEY, !TextUtils.isEmpty(analyticsSubtype) ? analyticsSubtype + "_FAILED" : "FAILED"));
            }
        }

        currentTask.set(this);
        try {
            tracer.beginSection("ListenableTask#notifyCompleteListeners - " + getClass().getName());

            if (isSucceeded()) {
                if (listenerKey != null) {
                    analytics.trackStateOutcome(listenerKey, true, traceId);
                }
                onSuccess();
            }

            if (isFailed()) {
                if (listenerKey != null) {
                    analytics.trackStateOutcome(listenerKey, false, traceId);
                }
                onFailure();
            }

            // onComplete runs after onSuccess or onFailure, and also for a cancelled task whose
            // result was not dropped.
            onComplete();

        } finally {
            currentTask.set(null);
            tracer.endSection("ListenableTask#notifyCompleteListeners - " + getClass().getName());
        }
    }

    /**
     * Override to prepare the task before it is handed to the executor.
     */
    protected void onPrepare() {

    }

    /**
     * Override where the work should be done.
     * <p/>
     * Notifies all completion listeners after this method returns.
     * Ensures that all callbacks are executed on the UI thread.
     */
    protected abstract void doInBackground() throws JSONException;

    /**
     * Override to deal with succeeded tasks.
     */
    protected void onSuccess() {
    }

    /**
     * Override to deal with failed tasks.
     */
    protected void onFailure() {
    }

    /**
     * Override to deal with completed task.
     */
    protected void onComplete() {
    }

    public final synchronized boolean isFinished() {
        return finished;
    }

    public final synchronized boolean isCancelled() {
        return cancelled;
    }

    public final synchronized Throwable getFailure() {
        return failure;
    }

    public final synchronized boolean isSucceeded() {
        // Cancelled means neither succeeded nor failed, even when a failure was recorded.
        return !cancelled && failure == null;
    }

    public final synchronized boolean isFailed() {
        return !cancelled && failure != null;
    }

    private synchronized Integer getElapsed() {
        return elapsedMillis;
    }

    /**
     * Tries to cancel the background task if it is not finished yet.
     */
    public final synchronized void cancel() {
        // Cancelling a task that was never started fails the check.
        com.google.common.base.Preconditions.checkState(started, "Task is not started.");
        if (finished) {
            // task has already been completed, cannot be cancelled anymore
            return;
        }

        // Successful cancellation
        cancelled = true;
        finished = true;

        // The interrupt is handed to the executor so cancel() returns without waiting on the
        // worker.
        executor.execute(this::interruptThread);
    }

    /**
     * Interrupts the task on the thread it is executing.
     */
    private void interruptThread() {
        // tryLock fails once the worker has taken the lock, so a finished task's thread is left
        // alone.
        if (taskLock.tryLock()) {
            try {
                Thread thread;
                synchronized (this) {
                    thread = executingThread;
                }
                if (thread != null) {
                    ServiceRegistry.injector.getInstance(HttpCallFactory.class).trackThread(thread);
                    thread.interrupt();
                }
            } finally {
                taskLock.unlock();
            }
        }
    }

    /**
     * Sets the key that is reported together with the result and trace id of the task.
     */
    public ListenableTask setListenerKey(String key) {
        checkNotStarted();
        listenerKey = key;
        return this;
    }

    /**
     * Set or reset an analytics key and action used to report completion of this asynchronous
     * action.
     */
    public ListenableTask setAnalytics(String key, String value) {
        checkNotStarted();
        analyticsKey = key;
        analyticsName = value;
        return this;
    }

    public ListenableTask setAnalyticsWithSubtype(String key, String value, String subtype) {
        checkNotStarted();
        analyticsKey = key;
        analyticsName = value;
        analyticsSubtype = subtype;
        return this;
    }
}
