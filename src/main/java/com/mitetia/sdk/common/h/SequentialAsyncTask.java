package com.mitetia.sdk.common.h;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A lightly modified AsyncTask whose work runs on the shared serial executor.
 * Override doInBackground(Params... args) and execute it with execute2(...).
 * A task can be executed only once.
 */
public abstract class SequentialAsyncTask<Param> {

    /**
     * This queue is never read or passed anywhere.
     */
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();

    public enum Status2 {
        /**
         * Indicates that mTask has not been executed yet.
         */
        PENDING,

        /**
         * Indicates that mTask is running.
         */
        RUNNING,

        /**
         * Indicates that mTask has finished.
         */
        FINISHED,
    }

    /**
     * Passed to android.os.Process.setThreadPriority; higher values there mean lower priority.
     */
    private static final int THREAD_PRIORITY = 10;

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(final Runnable r) {
            return new Thread(r, "SequentialAsyncTask #" + threadNumber.getAndIncrement());
        }
    };

    /**
     * Volatile so getStatus on another thread sees the change to RUNNING. Nothing here ever sets
     * FINISHED.
     */
    private volatile Status2 status = Status2.PENDING;

    private FutureTask<Void> futureTask;

    private static abstract class ParamsHolder<Params> implements Callable<Void> {
        Params[] params;
    }

    private ParamsHolder<Param> worker = new ParamsHolder<Param>() {

        public Void runInBackground() {
            android.os.Process.setThreadPriority(THREAD_PRIORITY);
            try {
                // Runtime exceptions are posted to the main looper, so they crash the UI thread
                // and are not lost inside the FutureTask.
                doInBackground(this.params);
            } catch (final RuntimeException e) {
                // forward the runtime exception to the UI thread
                (new Handler(Looper.getMainLooper())).post(new Runnable() {

                    @Override
                    public void run() {
                        throw e;
                    }
                });
            }
            return null;
        }

        @Override
        public Void call() {
            return runInBackground();
        }
    };

    /**
     * Each instance has exactly one FutureTask, which is why a task can run only once.
     */
    public SequentialAsyncTask() {
        futureTask = new FutureTask<Void>(worker);
    }

    /**
     * Returns the current status of this task.
     *
     * @return The current status.
     */
    public final Status2 getStatus() {
        return status;
    }

    /**
     * Override this method to perform a computation on a background thread. The
     * specified parameters are the parameters passed to {@link #execute2} by the
     * caller of this task.
     *
     * @param args The parameters of the task.
     */
    protected abstract void doInBackground(final Param... args);

    /**
     * The check and the update of status are not atomic, so two threads calling at the same moment
     * could both pass the PENDING check.
     */
    public final void execute2(final Param... args) {
        switch (status) {
            case RUNNING:
                throw new IllegalArgumentException("Cannot execute task:" + " the task is already running");
            case FINISHED:
                throw new IllegalArgumentException("Cannot execute task:" + " the task is has already been executed");
            case PENDING:
                status = Status2.RUNNING;
                worker.params = args;
                // Every task goes to the shared single-thread executor, so tasks run in the order
                // they were submitted.
                ExecutorProvider.getExecutor().execute(futureTask);
                break;
            default:
                throw new IllegalArgumentException("Cannot execute task: " + status);
        }
    }

    /**
     * Cancelling before the task starts means doInBackground never runs; status still stays
     * RUNNING.
     */
    public final boolean cancel(final boolean mayInterruptIfRunning) {
        return futureTask.cancel(mayInterruptIfRunning);
    }
}
