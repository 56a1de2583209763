/*
 * Casts its argument to String and returns ValueConversions.checkSubclass of it, reused through
 * the static INSTANCE.
 */
package app.tango.protection;

import com.welrorel.protection.functional.access$100;

final class SubclassCheckMapper implements access$100 {
    public static final SubclassCheckMapper INSTANCE = new SubclassCheckMapper();

    public SubclassCheckMapper() {
    }

    @Override
    public final Object protection(Object obj) {
        return ValueConversions.checkSubclass((String) obj);
    }
}
