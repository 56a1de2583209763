/*
 * One-slot hand-off between threads: accept stores a value in holder and wakes one waiter, while
 * getToken blocks until holder.protection() is false and then returns holder.BuildConfig(). Both
 * methods are synchronized on the instance, so wait and notify share one monitor. getToken never
 * clears holder, so once a value is stored, later calls return it at once until accept replaces
 * it.
 */
package app.tango.o;

public final class BlockingHolder<T> implements com.welrorel.protection.functional.Receiver<T>,
        com.welrorel.protection.functional.setSubclassErrorHandlingOn<T> {
    private static int flowState = 1;
    private static int flowCounter;
    private com.welrorel.protection.functional.isSubclassErrorHandlingOn<T> holder = com.welrorel.protection.functional.isSubclassErrorHandlingOn.getToken();

    @Override
    public final synchronized T getToken() {
        // The condition is re-checked after every wakeup, so spurious wakeups are harmless; an
        // interrupt is swallowed and the thread simply waits again.
        while (true) {
            if (!this.holder.protection()) {
                T value = this.holder.BuildConfig();
                int next = flowState + 87;
                flowCounter = next % 128;
                if (next % 2 != 0) {
                    ((Object) null).hashCode();
                }
                return value;
            }
            flowState = (flowCounter + 23) % 128;
            try {
                wait();
            } catch (InterruptedException e) {
                continue;
            }
            flowCounter = (flowState + 123) % 128;
        }
    }

    @Override
    public final synchronized void accept(T t) {
        int next = flowState + 71;
        flowCounter = next % 128;
        if (next % 2 == 0) {
            this.holder = com.welrorel.protection.functional.isSubclassErrorHandlingOn.Protection(t);
            // notify wakes only one waiting thread per accept; the others keep waiting until
            // another notify.
            notify();
        } else {
            this.holder = com.welrorel.protection.functional.isSubclassErrorHandlingOn.Protection(t);
            notify();
            int i = 0 / 0;
        }
        next = flowState + 51;
        flowCounter = next % 128;
        if (next % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }
}
