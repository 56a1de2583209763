/*
 * Casts its argument to Iterable and returns what IterableConversions.convert gives for it,
 * through the shared static INSTANCE.
 */
package app.tango.protection;

import com.welrorel.protection.functional.access$100;

final class TransitionVisibilityMapper implements access$100 {
    public static final TransitionVisibilityMapper INSTANCE = new TransitionVisibilityMapper();

    public TransitionVisibilityMapper() {
    }

    @Override
    public final Object protection(Object obj) {
        return IterableConversions.convert((Iterable) obj);
    }
}
