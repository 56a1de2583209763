/*
 * Function object that looks up a MessageDigest by algorithm name, shared through INSTANCE.
 */
package app.tango.o;

import java.security.MessageDigest;

final class DigestFactory implements com.welrorel.protection.functional.lambda$protection$4 {
    public static final DigestFactory INSTANCE = new DigestFactory();

    public DigestFactory() {
    }

    @Override
    public final Object BuildConfig(Object str) {
        try {
            // Input that is not a String fails the cast, and an unknown algorithm's checked
            // exception leaves unchecked through sneakyThrow.
            return MessageDigest.getInstance((String) str);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
