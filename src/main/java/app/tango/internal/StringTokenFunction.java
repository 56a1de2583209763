/*
 * A shared, stateless function object that casts its argument to String and returns
 * TokenHandler._lambda$handleToken$5 applied to it.
 */
package app.tango.internal;

final class StringTokenFunction implements com.welrorel.protection.functional.access$100 {
    public static final StringTokenFunction INSTANCE = new StringTokenFunction();

    public StringTokenFunction() {}

    @Override
    public final Object protection(Object obj) {
        return TokenHandler._lambda$handleToken$5((String) obj);
    }
}
