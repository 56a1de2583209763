/*
 * Mapper bound to two ints at construction; each protection call casts its key and passes both
 * ints with it to Mappings.mapPair.
 */
package app.tango.o;

final class PairMapper implements com.welrorel.protection.functional.access$100 {
    private final int first;
    private final int second;

    public PairMapper(int first, int second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object protection(Object key) {
        return Mappings.mapPair(first, second, (com.welrorel.protection.model.isSubclassErrorHandlingOn) key);
    }
}
