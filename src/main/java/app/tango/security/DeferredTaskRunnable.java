/*
 * A shared, stateless Runnable whose run simply hands control to DeferredTasks.execute.
 */
package app.tango.security;

final class DeferredTaskRunnable implements Runnable {
    public static final DeferredTaskRunnable INSTANCE = new DeferredTaskRunnable();

    public DeferredTaskRunnable() {
    }

    @Override
    public final void run() {
        DeferredTasks.execute();
    }
}
