/*
 * Casts its argument to Collection and returns whatever CollectionConversions.convert gives for
 * it, through the single shared INSTANCE.
 */
package app.tango.protection;

import com.welrorel.protection.functional.access$100;

import java.util.Collection;

final class CollectionMapper implements access$100 {
    public static final CollectionMapper INSTANCE = new CollectionMapper();

    public CollectionMapper() {
    }

    @Override
    public final Object protection(Object obj) {
        return CollectionConversions.convert((Collection) obj);
    }
}
