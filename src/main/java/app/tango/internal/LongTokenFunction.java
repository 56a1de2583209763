/*
 * A shared, stateless function object that casts its argument to Long and returns
 * TokenHandler.access$7200 applied to it.
 */
package app.tango.internal;

final class LongTokenFunction implements com.welrorel.protection.functional.access$100 {
    public static final LongTokenFunction INSTANCE = new LongTokenFunction();

    public LongTokenFunction() {}

    @Override
    public final Object protection(Object obj) {
        return TokenHandler.access$7200((Long) obj);
    }
}
