/*
 * Stateless mapper: protection casts its argument to Receiver and returns Mappings.mapReceiver's
 * result; INSTANCE is one shared copy.
 */
package app.tango.o;

final class ReceiverMapper implements com.welrorel.protection.functional.access$100 {
    public static final ReceiverMapper INSTANCE = new ReceiverMapper();
    public ReceiverMapper() {}

    @Override
    public final Object protection(Object x) {
        return Mappings.mapReceiver((com.welrorel.protection.model.Receiver) x);
    }
}
