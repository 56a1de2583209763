/*
 * The shared INSTANCE casts each argument to the model Receiver type and returns the result of
 * ReceiverFunctions.access$4900, usable wherever access$100 is expected.
 */
package app.tango.protection;

import com.welrorel.protection.functional.access$100;
import com.welrorel.protection.model.Receiver;

final class ReceiverMapper implements access$100
{
    public static final ReceiverMapper INSTANCE;
    
    static {
        INSTANCE = new ReceiverMapper();
    }
    
    public ReceiverMapper() {
    }
    
    @Override
    public final Object protection(final Object o) {
        return ReceiverFunctions.access$4900((Receiver)o);
    }
}
