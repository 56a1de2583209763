/*
 * Receiver that casts each accepted object to InboundResult and passes it, with the stored target,
 * to EventRouter.access$6200.
 */
package app.tango.security;

final class InboundResultConsumer implements com.welrorel.protection.functional.Receiver {
    private final EventTarget target;

    public InboundResultConsumer(EventTarget target) {
        this.target = target;
    }

    @Override
    public final void accept(Object obj) {
        EventRouter.access$6200(this.target, (InboundResult) obj);
    }
}
