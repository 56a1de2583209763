/*
 * Casts its argument to String and returns ValueConversions.toFailureToken of it, shared through
 * the static INSTANCE.
 */
package app.tango.protection;

import com.welrorel.protection.functional.access$100;

final class FailureTokenMapper implements access$100 {
    public static final FailureTokenMapper INSTANCE = new FailureTokenMapper();

    public FailureTokenMapper() {
    }

    @Override
    public final Object protection(Object obj) {
        return ValueConversions.toFailureToken((String) obj);
    }
}
