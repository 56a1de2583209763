/*
 * Adapts the Receiver callback to EventHandler: the shared instance casts each accepted object to
 * ProtectionEvent and forwards it.
 */
package app.tango.internal;

final class EventReceiver implements com.welrorel.protection.functional.Receiver {
    public static final EventReceiver instance = new EventReceiver();

    public EventReceiver() {
    }

    @Override // com.welrorel.protection.functional.Receiver
    public final void accept(Object obj) {
        // A non-ProtectionEvent argument fails this cast with ClassCastException.
        EventHandler.handle((ProtectionEvent) obj);
    }
}
