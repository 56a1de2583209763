/*
 * Shared, stateless function object that casts its argument to String and returns whatever
 * StringTransforms._lambda$protection$2 produces from it; a non-String argument fails the cast.
 */
package app.tango.security;

final class StringTransformFunction implements com.welrorel.protection.functional.access$100 {
    public static final StringTransformFunction INSTANCE = new StringTransformFunction();

    public StringTransformFunction() {
    }

    @Override
    public final Object protection(Object obj) {
        return StringTransforms._lambda$protection$2((String) obj);
    }
}
