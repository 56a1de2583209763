/*
 * Receiver that casts each accepted object to internalFailureToken and passes it to
 * FailureDispatcher.dispatch, together with the FailureHandler given at construction.
 */
package app.tango.protection;

import com.welrorel.protection.functional.Receiver;
import com.welrorel.protection.model.internalFailureToken;

final class FailureReceiver implements Receiver {
    private final FailureHandler handler;

    public FailureReceiver(FailureHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void accept(Object obj) {
        FailureDispatcher.dispatch(this.handler, (internalFailureToken) obj);
    }
}
