/*
 * Adapts UnaryOperation with a Void input into a loader. Its final overrides route each overridden
 * hook to an overridable no-op body method, and public entry points start, reload or join a load.
 * getOrLoad and prefetch read and extend the inherited pending list only on the main thread.
 * getOrLoad hands the work to the executor, while prefetch runs it on the calling thread or waits
 * for the newest pending load.
 */
package com.cylavel.common.android;

import com.cylavel.common.lang.Logger2;
import com.cylavel.common.lang.function.Supplier;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import javax.annotation.Nullable;

public class ResourceLoader extends UnaryOperation<Void> {
    private static final Logger2 LOG2 = Logger2.LogFactory.create();

    protected void onFetched() {/*NOP*/}


    protected void onLoadBody() throws IOException, InterruptedException, ExecutionException {}

    protected void onLoadAsyncBody() throws InterruptedException, ExecutionException {}

    protected void onStartBody(){}

    protected void onCompleteBody(){}

    protected void onCancelBody(){}

    @Override
    protected final void doWork(Void aVoid) throws IOException, InterruptedException, ExecutionException {
        onLoadBody();
    }

    @Override
    protected final void onFinish(Void aVoid) throws InterruptedException, ExecutionException {
        onLoadAsyncBody();
    }

    @Override
    protected final void onSuccess(Void aVoid){
        onStartBody();
    }

    @Override
    protected final void onError(Void aVoid){
        onCompleteBody();
    }

    @Override
    protected final void doExecute(Void input, ResultFuture future) {
        // The input and future passed here are ignored; only onFetched runs.
        onFetched();
    }

    @Override
    protected final void onFailure(Void aVoid){
        onCancelBody();
    }

    @Deprecated
    public @Nullable
    ResultFuture fetchWith(Void input) {
        return super.start(input);
    }

    public ResultFuture fetchDefault() {
        return super.start(null);
    }

    @Deprecated
    public void reloadWith(Void Void) {
        super.executeAsync(Void);
    }

    public void reload() {
        super.executeAsync(null);
    }

    public final void prefetch() {
        // One-element arrays carry results out of the main-thread runnable, since the anonymous
        // class can only capture final locals.
        final ResultFuture[] last = new ResultFuture[1];
        final ResultFuture[] created = new ResultFuture[1];

        AndroidUtils.runOnMainThreadAndWait(new Runnable() {
            @Override
            public void run() {
                executed = true;
                if (pending.isEmpty()) {
                    pending.add(created[0] = new ResultFuture());
                } else {
                    last[0] = pending.getLast();
                }
            }
        });

        // Either this call created the future and runs the load itself, blocking the caller, or it
        // waits on the newest pending load, whose get rethrows any error.
        if (last[0] == null) {
            executeInternal(null, created[0]);
        } else {
            last[0].get();
        }
    }

    public final ResultFuture getLatest() {
        return executeAsync(null);
    }

    /**
     * Returns the latest pending future, starting a load in the background if none is pending.
     */
    public final ResultFuture getOrLoad() {
        // Off the main thread the call reruns itself on the main thread and returns what that
        // returns, so pending is only touched there.
        if (!AndroidUtils.isMainThread()) return AndroidUtils.callOnMainThread(new Supplier<ResultFuture>() {
            @Override
            public ResultFuture get() {
                return getOrLoad();
            }
        });

        executed = true;

        // Callers arriving while a load is pending share its future instead of starting another.
        if (!pending.isEmpty())
            return pending.getLast();

        final ResultFuture future = new ResultFuture();

        pending.add(future);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    executeInternal(null, future);
                } catch (Throwable x) {
                    LOG2.error(x);
                }
            }
        });

        return future;
    }

    /**
     * Starts a load unless one has finished, is pending or has failed.
     */
    public final void loadIfAbsent() {
        if (!isFinished() && !hasPending() && getLastError() == null)
            getOrLoad();
    }

    // The loader's state and actions under the names its callers use.

    @Nullable
    public ResultFuture start() { return start(null); }
    public ResultFuture load() { return getOrLoad(); }
    public void refresh() { reload(); }
    public void loadIfNeeded() { loadIfAbsent(); }

    /** Starts the first load if none was ever started. */
    public void checkNotStarted() {
        if (!wasExecuted())
            getOrLoad();
    }


    public final void execute() { execute(null); }
}
