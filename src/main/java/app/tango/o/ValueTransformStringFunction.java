/*
 * Adapts access$100 so that protection casts its argument to String and returns
 * ValueConversions.transformString of it; non-String arguments fail at the cast.
 */
package app.tango.o;

final class ValueTransformStringFunction implements com.welrorel.protection.functional.access$100 {

    public static final ValueTransformStringFunction INSTANCE = new ValueTransformStringFunction();

    public ValueTransformStringFunction() {}

    @Override
    public final Object protection(Object content) {
        return ValueConversions.transformString((String) content);
    }
}
