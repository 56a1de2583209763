/*
 * Casts its argument to Byte and hands it to ValueConversions.convertByte, returning that result
 * through the shared INSTANCE.
 */
package app.tango.protection;

import com.welrorel.protection.functional.access$100;

final class ByteMapper implements access$100 {
    public static final ByteMapper INSTANCE = new ByteMapper();

    public ByteMapper() {
    }

    @Override
    public final Object protection(Object obj) {
        return ValueConversions.convertByte((Byte) obj);
    }
}
