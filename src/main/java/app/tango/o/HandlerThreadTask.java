/*
 * Wraps a worker and a handler thread so that call passes both to BackgroundWorker.access$4600 and
 * returns its result.
 */
package app.tango.o;

import android.os.HandlerThread;

import java.util.concurrent.Callable;

final class HandlerThreadTask implements Callable {
    private final BackgroundWorker worker;

    private final HandlerThread handlerThread;

    public HandlerThreadTask(BackgroundWorker worker, HandlerThread handlerThread) {
        this.worker = worker;
        this.handlerThread = handlerThread;
    }

    @Override
    public final Object call() {
        return BackgroundWorker.access$4600(this.worker, this.handlerThread);
    }
}
