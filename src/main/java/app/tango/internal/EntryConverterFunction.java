/*
 * A shared, stateless function object that casts its argument to Map.Entry and returns
 * EntryConverter.access$6200 applied to it.
 */
package app.tango.internal;

import java.util.Map;

final class EntryConverterFunction implements com.welrorel.protection.functional.access$100 {
    public static final EntryConverterFunction INSTANCE = new EntryConverterFunction();

    public EntryConverterFunction() {}

    @Override
    public final Object protection(Object obj) {
        return EntryConverter.access$6200((Map.Entry) obj);
    }
}
