/*
 * Holds a listener and one value so that running the task hands that value to the listener's
 * onResult.
 */
package app.tango.internal;

final class CallbackRunnable implements Runnable {
    private final ResultListener listener;
    private final Object value;

    public CallbackRunnable(ResultListener listener, Object value) {
        this.listener = listener;
        this.value = value;
    }

    @Override
    public final void run() {
        listener.onResult(value);
    }
}
