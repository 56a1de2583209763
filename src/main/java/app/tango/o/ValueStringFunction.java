/*
 * Adapts access$100 so that protection casts its argument to String and returns
 * ValueConversions.convertString of it; other types fail at the cast.
 */
package app.tango.o;

final class ValueStringFunction implements com.welrorel.protection.functional.access$100 {

    public static final ValueStringFunction INSTANCE = new ValueStringFunction();

    public ValueStringFunction() {}

    @Override
    public final Object protection(Object content) {
        return ValueConversions.convertString((String) content);
    }
}
