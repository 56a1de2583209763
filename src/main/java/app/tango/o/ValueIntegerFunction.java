/*
 * Adapts access$100 so that protection casts its argument to Integer and returns
 * ValueConversions.convertInteger of it; other types fail at the cast.
 */
package app.tango.o;

final class ValueIntegerFunction implements com.welrorel.protection.functional.access$100 {

    public static final ValueIntegerFunction INSTANCE = new ValueIntegerFunction();

    public ValueIntegerFunction() {}

    @Override
    public final Object protection(Object value) {
        return ValueConversions.convertInteger((Integer) value);
    }
}
