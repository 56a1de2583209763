/*
 * Runs one kind of operation with an argument of type T and tracks its runs as ResultFutures in a
 * pending queue, along with the last success time and the last error. Each run goes through
 * executeInternal. First a main-thread step registers and starts the future and calls doExecute;
 * then doWork runs on the calling thread. A final main-thread step removes the future, records the
 * outcome, calls the finish or error hooks and completes the future. execute runs on the caller's
 * thread, executeAsync and start hand the run to the injected Executor, and cancelAll empties the
 * queue so the final step of a cancelled run does nothing.
 */
package com.cylavel.common.android;

import android.os.SystemClock;

import com.cylavel.common.android.context.ActivityContext;
import com.cylavel.common.android.context.EnhancedActivity;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.common.lang.function.Supplier;
import com.cylavel.common.system.Tracer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Provider;

public class UnaryOperation<T> {
    private static final Logger2 LOG = Logger2.LogFactory.getLogger();

    @Nullable
    public final ActivityContext activityContext;

    @Inject
    Executor executor;

    /**
     * Futures of runs not yet completed; every method that adds or removes here does so on the
     * main thread, except cancelAll, which does not switch threads.
     */
    protected final Deque<ResultFuture> pending = new LinkedList<>();
    /**
     * Set only after a successful run, from elapsedRealtime; 0 means no run has succeeded yet.
     */
    private long lastFinishTime;
    private Throwable lastError;
    /**
     * Set at the start of every run and also when executeWithPending finds a run already pending;
     * never cleared.
     */
    boolean executed;

    @Inject
    private Tracer tracer;

    protected UnaryOperation() {
        EnhancedActivity activity = ResourceUtils.getCurrentActivity();
        activityContext = activity == null ? null : activity.getState();
        // Injection happens only when the injector is set; otherwise executor and tracer stay
        // null.
        if (ResourceUtils.injector != null) {
            ResourceUtils.injector.injectMembers(this);
        }
    }

    public final void execute(final T value) {
        executeInternal(value, null);
    }

    void executeInternal(final T value, @Nullable final ResultFuture future) {
        // One-element arrays let the anonymous Runnables store values that the finally block reads
        // afterwards.
        final Throwable[] errors = new Throwable[1];
        final ResultFuture[] futures = new ResultFuture[1];

        try {
            tracer.beginSection("UnaryOperation#execute - " + this.getClass().getName());
            AndroidUtils.runOnMainThreadAndWait(new Runnable() {
                @Override
                public void run() {
                    executed = true;
                    // A caller-supplied future was already added to pending by executeAsync or
                    // executeWithPending; only a new one is added here.
                    futures[0] = (future == null) ? new ResultFuture() : future;
                    if (future == null) {
                        pending.add(futures[0]);
                    }
                    // A future cancelled before this point was already started and completed by
                    // cancelAll.
                    if (!futures[0].isStarted()) {
                        futures[0].start();
                    }
                    ActivityContext.scheduleFlush();
                    try {
                        doExecute(value, futures[0]);
                    } catch (Throwable e) {
                        // Throwables.propagate wraps checked exceptions from doExecute in a
                        // RuntimeException.
                        throw com.google.common.base.Throwables.propagate(e);
                    }
                }
            });

            // doWork runs on the calling thread, after the main-thread step has returned.
            doWork(value);
        } catch (Throwable e) {
            errors[0] = e;
            // The failure reaches the caller after the finally step; checked exceptions arrive
            // wrapped in a RuntimeException.
            throw com.google.common.base.Throwables.propagate(e);
        } finally {
            tracer.endSection("UnaryOperation#execute - " + this.getClass().getName());
            AndroidUtils.runOnMainThreadAndWait(new Runnable() {
                @Override
                public void run() {
                    // A future that cancelAll already removed is skipped, so a cancelled run
                    // records no error, calls no hooks and is not completed a second time.
                    if (pending.contains(futures[0])) {
                        pending.remove(futures[0]);
                        // Written on every completed run, so a success sets it back to null.
                        lastError = errors[0];

                        Throwable error = errors[0];
                        if (error == null) {
                            // onFinish runs right away, while onSuccess waits for runWhenAttached;
                            // exceptions from either are logged and never reach the caller.
                            lastFinishTime = SystemClock.elapsedRealtime();
                            try {
                                onFinish(value);
                            } catch (Throwable e) {
                                LOG.error(e);
                            }

                            if (activityContext != null) {
                                activityContext.runWhenAttached(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            onSuccess(value);
                                        } catch (Throwable e) {
                                            LOG.error(e);
                                        }
                                    }
                                });
                            }
                        }
                        else {
                            try {
                                onError(value);
                            } catch (Throwable e) {
                                LOG.error(e);
                            }

                            if (activityContext != null) {
                                activityContext.runWhenAttached(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            onFailure(value);
                                        } catch (Throwable e) {
                                            LOG.error(e);
                                        }
                                    }
                                });
                            }
                        }

                        // The future is completed after the hooks above have run or been queued,
                        // with cancelled set to false.
                        futures[0].complete(errors[0], false);
                        ActivityContext.scheduleFlush();
                    }
                }
            });
        }
    }

    @Nonnull
    public final ResultFuture executeAsync(final T value) {
        // Off the main thread, the call is repeated on the main thread and its future returned, so
        // pending is changed only there.
        if (!AndroidUtils.isMainThread()){
            return AndroidUtils.callOnMainThread(new Supplier<ResultFuture>() {
                @Override
                public ResultFuture get() {
                    return executeAsync(value);
                }
            });
        }

        executed = true;
        final ResultFuture future = new ResultFuture();
        // The future is added before the executor runs, so hasPending is true as soon as this
        // method returns.
        pending.add(future);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    executeInternal(value, future);
                } catch (Throwable e) {
                    // executeInternal rethrows run failures; here they are only logged, and
                    // callers see the outcome through the future and getLastError.
                    LOG.error(e);
                }
            }
        });
        return future;
    }

    /**
     * Executes on the calling (non-main) thread if there are no pending tasks, otherwise no-op.
     */
    public void executeWithPending(final T value) {
        // Throws IllegalStateException on the main thread, because the run happens on the calling
        // thread.
        com.google.common.base.Preconditions.checkState(!AndroidUtils.isMainThread());
        ResultFuture future = AndroidUtils.callOnMainThread(new Supplier<ResultFuture>() {
            @Override
            public ResultFuture get() {
                executed = true;
                // The check and the registration happen in one main-thread step, so of two
                // concurrent callers at most one gets a future.
                if (hasPending())
                    return null;

                ResultFuture future = new ResultFuture();
                pending.add(future);
                return future;
            }
        });
        // A null future means another run was pending, and nothing runs.
        if (future != null)
            executeInternal(value, future);
    }

    @Nullable
    public ResultFuture start(final T value) {
        if (!AndroidUtils.isMainThread()) {
            return AndroidUtils.callOnMainThread(new Supplier<ResultFuture>() {
                @Override
                public ResultFuture get() {
                    return start(value);
                }
            });
        }

        // Returns null while a run is pending; otherwise it starts a background run through
        // executeAsync.
        return hasPending() ? null : executeAsync(value);
    }

    public final boolean hasPending() {
        return !pending.isEmpty();
    }

    public final boolean isFinished() {
        // True once any run has succeeded; later failures do not reset it.
        return lastFinishTime > 0;
    }

    public long getLastFinishTime() {
        return lastFinishTime;
    }

    public final void cancelAll() {
        if (pending.isEmpty())
            return;

        Iterable<ResultFuture> copy;
        // The queue is copied and cleared before the futures are completed, so the finally step of
        // each in-flight run finds its future gone and skips its hooks; work already inside doWork
        // keeps running.
        copy = new ArrayList<>(pending);
        pending.clear();
        for (ResultFuture resultFuture : copy) {
            // A future not yet started is started first, matching the check in executeInternal,
            // and then completed as cancelled with no error.
            if (!resultFuture.isStarted()) {
                resultFuture.start();
            }
            resultFuture.complete(null, true);
        }
        ActivityContext.scheduleFlush();
    }

    public Throwable getLastError() {
        return lastError;
    }

    public void clearError() {
        lastError = null;
    }

    public boolean wasExecuted() {
        return executed;
    }

    public static boolean anyPending(UnaryOperation<?>... operations) {
        // A null entry throws NullPointerException here, whereas allFinished skips nulls.
        for (UnaryOperation<?> operation : operations)
            if (operation.hasPending())
                return true;
        return false;
    }

    public static void cancelPending(Provider<? extends UnaryOperation> operation) {
        UnaryOperation unaryOperation = LangUtils.getOrNull(operation);
        // Cancels only when getOrNull yields an operation.
        if (unaryOperation != null)
            unaryOperation.cancelAll();
    }

    public static boolean allFinished(UnaryOperation<?>... operations) {
        for (UnaryOperation<?> operation : operations)
            if (operation != null && !operation.isFinished())
                return false;
        return true;
    }

    /**
     * Called on the main thread before the {@link #doWork} method.
     */
    protected void doExecute(T value, ResultFuture future) {
    }

    /**
     * Override to perform the work of the operation.
     */
    protected void doWork(T value) throws IOException, InterruptedException, ExecutionException {
    }

    /**
     * Will be called on the main thread if successfully completed.
     */
    protected void onSuccess(T value) {
    }

    /**
     * Will be called on the main thread right after a successful completion, before
     * {@link #onSuccess}.
     */
    protected void onFinish(T value) throws InterruptedException, ExecutionException {
    }

    /**
     * Will be called on the main thread in case of error before {@link #onFailure} to process an
     * error immediately.
     */
    protected void onError(T value) {
    }

    /**
     * Will be called on the main thread in case of error.
     */
    protected void onFailure(T value) {
    }

    /** Runs the operation with the value in the background (see executeAsync). */
    public void setRefreshing(T value) {
        executeAsync(value);
    }

    public boolean isRefreshing() {
        return hasPending();
    }

    // The operation's state under the names its callers use.

    public boolean isStarted() { return wasExecuted(); }
    public boolean isLoading() { return hasPending(); }
    public boolean isRunning() { return hasPending(); }
    public boolean isInProgress() { return hasPending(); }
    public boolean shouldRefresh() { return !hasPending(); }
    public boolean isLoaded() { return isFinished(); }
    public boolean isReady() { return isFinished(); }
    public boolean isEnabled() { return isFinished(); }
    /**
     * Example: a run succeeds and a later run fails; isFinished stays true but lastError is set,
     * so this returns false.
     */
    public boolean isSucceeded() { return isFinished() && lastError == null; }
    /**
     * True both before any run and after runs that only failed, as long as none is pending.
     */
    public boolean isStale() { return !isFinished() && !hasPending(); }
    public boolean isFailed() { return lastError != null; }
    public boolean hasError() { return lastError != null; }
    public Throwable getError() { return lastError; }
    public Throwable getFailure() { return lastError; }
    /** When the last successful run finished, on the elapsed-realtime clock (see ActivityContext.getSequence). */
    public long getLoadSequence() { return lastFinishTime; }

    /** Cancels what is pending and forgets the last error. */
    public void reset() {
        cancelAll();
        clearError();
    }
}
