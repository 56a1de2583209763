/*
 * Receiver that casts each accepted object to InboundEvent and passes it, with the stored target,
 * to EventRouter.access$4600.
 */
package app.tango.security;

final class InboundEventConsumer implements com.welrorel.protection.functional.Receiver {
    private final EventTarget target;

    public InboundEventConsumer(EventTarget target) {
        this.target = target;
    }

    @Override
    public final void accept(Object obj) {
        EventRouter.access$4600(this.target, (InboundEvent) obj);
    }
}
