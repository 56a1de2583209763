/*
 * Adapts access$100 so that protection casts its argument to access$000 and returns
 * ValueConversions.convertModel of it; other types fail at the cast.
 */
package app.tango.o;

final class ValueModelFunction implements com.welrorel.protection.functional.access$100 {

    public static final ValueModelFunction INSTANCE = new ValueModelFunction();

    public ValueModelFunction() {}

    @Override
    public final Object protection(Object model) {
        return ValueConversions.convertModel((com.welrorel.protection.model.access$000) model);
    }
}
