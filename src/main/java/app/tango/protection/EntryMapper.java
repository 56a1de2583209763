/*
 * The shared INSTANCE casts each argument to Map.Entry and returns what EntryConverter.convert
 * gives, exposed through the access$100 interface.
 */
package app.tango.protection;

import com.welrorel.protection.functional.access$100;
import java.util.Map;

final class EntryMapper implements access$100
{
    public static final EntryMapper INSTANCE;
    
    static {
        INSTANCE = new EntryMapper();
    }
    
    public EntryMapper() {
    }
    
    @Override
    public final Object protection(final Object o) {
        return EntryConverter.convert((Map.Entry)o);
    }
}
