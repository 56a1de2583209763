/*
 * Supplies a token source that returns Clock.now() on each getToken call and keeps no state of its
 * own.
 */
package app.tango.o;

// Default source for TokenStore: reads Clock.now().
final class DefaultSource implements com.welrorel.protection.functional.setSubclassErrorHandlingOn {
    public static final DefaultSource INSTANCE = new DefaultSource();
    public DefaultSource() {}

    @Override
    public final Object getToken() {
        return Clock.now();
    }
}
