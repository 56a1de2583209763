/*
 * Adapts access$100 so that protection casts its argument to Long and returns
 * ValueConversions.convertLong of it; other types fail at the cast.
 */
package app.tango.o;

final class ValueLongFunction implements com.welrorel.protection.functional.access$100 {

    public static final ValueLongFunction INSTANCE = new ValueLongFunction();

    public ValueLongFunction() {}

    @Override
    public final Object protection(Object value) {
        return ValueConversions.convertLong((Long) value);
    }
}
