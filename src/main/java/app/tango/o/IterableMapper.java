/*
 * Stateless mapper: protection casts its argument to a raw Iterable and returns
 * Mappings.mapIterable's result for it.
 */
package app.tango.o;

final class IterableMapper implements com.welrorel.protection.functional.access$100 {
    public static final IterableMapper INSTANCE = new IterableMapper();
    public IterableMapper() {}

    @Override
    public final Object protection(Object x) {
        return Mappings.mapIterable((Iterable) x);
    }
}
