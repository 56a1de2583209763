/*
 * Casts its argument to String and returns ValueConversions.enableSubclass of it, reused through
 * the static INSTANCE.
 */
package app.tango.protection;

import com.welrorel.protection.functional.access$100;

final class SubclassEnableMapper implements access$100 {
    public static final SubclassEnableMapper INSTANCE = new SubclassEnableMapper();

    public SubclassEnableMapper() {
    }

    @Override
    public final Object protection(Object obj) {
        return ValueConversions.enableSubclass((String) obj);
    }
}
