/*
 * Receiver decorator that moves delivery onto an Executor. accept wraps the value in a
 * DeliveryTask built with this receiver and submits it, and deliver forwards a value to the
 * wrapped receiver. The caller of accept returns without waiting, and the executor decides the
 * thread and order of deliveries.
 */
package app.tango.o;

import java.util.concurrent.Executor;

public final class ExecutorReceiver<T> implements com.welrorel.protection.functional.Receiver<T> {
    private static int flowState = 1;
    private static int flowCounter;
    private final com.welrorel.protection.functional.Receiver<T> delegate;
    private final Executor executor;

    public static <T> com.welrorel.protection.functional.Receiver<T> wrap(com.welrorel.protection.functional.Receiver<T> receiver,
            Executor executor) {
        ExecutorReceiver executorReceiver = new ExecutorReceiver<>(receiver, executor);
        int next = flowState + 57;
        flowCounter = next % 128;
        if (next % 2 != 0) {
            int i = 85 / 0;
            return executorReceiver;
        }
        return executorReceiver;
    }

    private ExecutorReceiver(com.welrorel.protection.functional.Receiver<T> receiver, Executor executor) {
        this.delegate = receiver;
        this.executor = executor;
    }

    /**
     * The cast to T is unchecked, so a value of the wrong type only fails where the delegate uses
     * it.
     */
    final void deliver(Object obj) {
        int next = flowCounter + 97;
        flowState = next % 128;
        if (next % 2 != 0) {
            this.delegate.accept((T) obj);
        } else {
            this.delegate.accept((T) obj);
            int length = ((Object[]) null).length;
        }
        flowState = (flowCounter + 49) % 128;
    }

    @Override
    public final void accept(T t) {
        // Any exception thrown by the delegate surfaces on the executor's thread, not on the
        // caller of accept.
        this.executor.execute(new DeliveryTask(this, t));
        flowState = (flowCounter + 77) % 128;
    }
}
