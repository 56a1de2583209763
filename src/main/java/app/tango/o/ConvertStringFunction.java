/*
 * Adapts access$100 so that protection casts its argument to String and returns
 * StringConversions.convert of it; other types fail at the cast.
 */
package app.tango.o;

final class ConvertStringFunction implements com.welrorel.protection.functional.access$100 {

    public static final ConvertStringFunction INSTANCE = new ConvertStringFunction();

    public ConvertStringFunction() {}

    @Override
    public final Object protection(Object content) {
        return StringConversions.convert((String) content);
    }
}
