/*
 * Stateless mapper: protection casts its argument to Sample and returns SampleConverter.convert's
 * result; other types throw ClassCastException.
 */
package app.tango.o;

final class HapticMapper implements com.welrorel.protection.functional.access$100 {
    public static final HapticMapper INSTANCE = new HapticMapper();
    public HapticMapper() {}

    @Override
    public final Object protection(Object x) {
        return SampleConverter.convert((Sample) x);
    }
}
