/*
 * Adapts a Receiver of S so that it accepts T values: accept passes each value through mapper
 * before forwarding it to the wrapped receiver. getToken instead asks factory for its token and
 * applies backMapper through it, and the result is what getToken returns. All four collaborators
 * are set once in the constructor and never replaced, while the two static counters are advanced
 * modulo 128 by every method.
 */
package app.tango.internal;

import com.welrorel.protection.functional.Receiver;
import com.welrorel.protection.functional.access$100;
import com.welrorel.protection.functional.isSubclassErrorHandlingOn;
import com.welrorel.protection.functional.setSubclassErrorHandlingOn;

public final class MappedReceiver<T, S, D> implements Receiver<T>, setSubclassErrorHandlingOn {
    private static int protectionIndex = 0;
    private static int errorIndex = 1;
    /**
     * Converts each incoming T into the S that receiver expects.
     */
    private final access$100<T, S> mapper;
    /**
     * Passed to the factory token's ErrorHandler in resolve, never called directly here.
     */
    private final access$100<D, isSubclassErrorHandlingOn<T>> backMapper;
    private final setSubclassErrorHandlingOn<isSubclassErrorHandlingOn<D>> factory;
    /**
     * Downstream consumer, which receives only values that have already been mapped.
     */
    private final Receiver<S> receiver;

    
    @Override
    public final Object getToken() {
        int step = protectionIndex + 124 - 1;
        errorIndex = step % 128;
        int parity = step % 2;
    Object resolve = resolve();
        int current = protectionIndex;
        int shared = current & 23;
        int next = ((current ^ 23 | shared) << 1) - ((current | 23) & ~shared);
        errorIndex = next % 128;
        if (next % 2 == 0) {
            Object obj = null;
            obj.hashCode();
        }
        return resolve;
    }

    /**
     * None of the arguments is checked here, so a null one fails only when accept or getToken
     * first uses it.
     */
    public MappedReceiver(setSubclassErrorHandlingOn<isSubclassErrorHandlingOn<D>> factory,
            Receiver<S> receiver,
            access$100<T, S> mapper,
            access$100<D,
                    isSubclassErrorHandlingOn<T>> backMapper) {
        this.factory = factory;
        this.receiver = receiver;
        this.mapper = mapper;
        this.backMapper = backMapper;
    }

    /**
     * Calls factory.getToken() on every call, so each resolve reflects the factory's current token
     * and nothing is cached.
     */
    private isSubclassErrorHandlingOn<T> resolve() {
        int current = errorIndex;
        int step = ((current | 106) << 1) - (current ^ 106) - 1;
        protectionIndex = step % 128;
        isSubclassErrorHandlingOn<T> result;
        if (step % 2 == 0) {
            result = factory.getToken().ErrorHandler(backMapper);
        } else {
            result = factory.getToken().ErrorHandler(backMapper);
            int unused = 71 / 0;
        }
    int after = errorIndex;
    int shared = after & 17;
    int combined = -(-(after ^ 17 | shared));
        int next = ((shared | combined) << 1) - (combined ^ shared);
        protectionIndex = next % 128;
        if (next % 2 == 0) {
            return result;
        }
        Object obj = null;
        obj.hashCode();
        return result;
    }

    @Override
    public final void accept(T o) {
    int current = protectionIndex;
    int step = (current ^ 45) + ((current & 45) << 1);
        errorIndex = step % 128;
        int parity = step % 2;
        // The mapper's result is forwarded exactly as returned, and any exception from the mapper
        // or the receiver propagates to the caller.
        this.receiver.accept(this.mapper.protection(o));
        int after = protectionIndex;
        int flipped = after ^ 9;
        int next = ((after & 9 | flipped) << 1) - ~-flipped - 1;
        errorIndex = next % 128;
        if (next % 2 != 0) {
            return;
        }
        Object obj = null;
        obj.hashCode();
    }
}
