/*
 * Runs a subclass's doWork on a scheduled executor and keeps a handle to the latest waiting run in
 * pending. The entry points synchronize on the instance, so pending is read and replaced as one
 * step, while doWork runs on an executor thread outside that lock.
 */
package com.cylavel.common.lang;

import com.cylavel.common.lang.function.Supplier;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs doWork on an executor, at most one run waiting at a time: a scheduled run is skipped while
 * another waits, and an immediate run replaces the waiting one.
 */
public abstract class Debouncer<T> {
    private final ScheduledExecutorService executor;
    /**
     * The last run stored by submit, scheduleAfter or runNowAndSetDelay; it is null until the
     * first call.
     */
    private Future<?> pending;

    public Debouncer(ScheduledExecutorService executor) {
        this.executor = executor;
    }

    protected abstract void doWork(Supplier<T> provider);

    private Runnable task(final Supplier<T> provider) {
        return () -> doWork(provider);
    }

    /** Runs the work now, in place of any waiting run. */
    public synchronized Future<?> submit(Supplier<T> provider) {
        // cancel(false) drops a run that has not started yet and lets one that is already running
        // finish.
        if (pending != null)
            pending.cancel(false);
        pending = executor.submit(task(provider));
        return pending;
    }

    /** Runs the work after the delay, unless a run is already waiting. */
    public synchronized void scheduleAfter(long delayMs, Supplier<T> provider) {
        // A delayed request made while another is still waiting is dropped, not merged, so the
        // earlier provider wins until its run completes.
        if (pending == null || pending.isDone())
            pending = executor.schedule(task(provider), delayMs, TimeUnit.MILLISECONDS);
    }

    /** Runs the work now and again after the delay. */
    public synchronized void runNowAndSetDelay(long delayMs, Supplier<T> provider) {
        if (pending != null)
            pending.cancel(false);
        // This immediate run is not stored in pending, so a later call can cancel only the delayed
        // run.
        executor.submit(task(provider));
        pending = executor.schedule(task(provider), delayMs, TimeUnit.MILLISECONDS);
    }
}
