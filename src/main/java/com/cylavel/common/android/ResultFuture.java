/*
 * Tracks one run from start to completion and signals waiters through a one-shot latch. start must
 * come first and only once, and complete once after it. complete records the error and cancel
 * flag, releases get, and runs the stored listeners only on success. A listener added after
 * completion runs on the main thread on success and is dropped otherwise.
 */
package com.cylavel.common.android;

import com.cylavel.common.lang.LangUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CountDownLatch;

import javax.annotation.Nonnull;

public class ResultFuture {
    private Collection<Runnable> listeners;
    private final CountDownLatch doneLatch = new CountDownLatch(1);
    private boolean started;
    private boolean done;
    private boolean cancelled;
    private Throwable error;

    public void addListener(@Nonnull Runnable listener) {
        if (done) {
            if (!cancelled && error == null)
                AndroidUtils.runOnMainThread(listener);
        } else {
            if (listeners == null)
                listeners = new ArrayList<>(1);
            listeners.add(listener);
        }
    }

    public void get() {
        // The fields written in complete before countDown are visible once the latch opens, so the
        // error read here is the final one.
        LangUtils.awaitLatch(doneLatch);
        if (error != null)
            throw com.google.common.base.Throwables.propagate(error);
    }

    public void getQuietly() {
        try {
            get();
        } catch (Throwable x) {
            /*NOP*/
        }
    }

    public boolean isStarted(){
        return started;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isDone() {
        return done;
    }

    public Throwable getError() {
        return error;
    }


    synchronized void start() {
        // A second start throws IllegalStateException.
        com.google.common.base.Preconditions.checkState(!started);
        started = true;
    }

    void complete(Throwable error, boolean cancelled) {
        com.google.common.base.Preconditions.checkState(started && !done);
        done = true;
        this.error = error;
        this.cancelled = cancelled;
        doneLatch.countDown();
        if (!cancelled && error == null)
            LangUtils.runAll(listeners);

        // Dropping the list lets it be collected and sends any later addListener down the
        // completed path.
        listeners = null;
    }

    // Listeners under the names callers use; each runs on success (see addListener).

    public ResultFuture onSuccess(@Nonnull Runnable listener) { addListener(listener); return this; }
    public ResultFuture then(@Nonnull Runnable listener) { addListener(listener); return this; }
    public ResultFuture thenRun(@Nonnull Runnable listener) { addListener(listener); return this; }
    public ResultFuture whenDone(@Nonnull Runnable listener) { addListener(listener); return this; }
    public ResultFuture start(@Nonnull Runnable listener) { addListener(listener); return this; }
}
