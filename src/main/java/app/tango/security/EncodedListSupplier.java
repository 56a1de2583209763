/*
 * Shared singleton factory whose getToken returns a newly created Record on every call.
 */
package app.tango.security;

final class EncodedListSupplier implements com.welrorel.protection.functional.setSubclassErrorHandlingOn {
    public static final EncodedListSupplier INSTANCE = new EncodedListSupplier();

    public EncodedListSupplier() {}

    @Override
    public final Object getToken() {
        return new Record();
    }
}
