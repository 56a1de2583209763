/*
 * Wraps one certificate so that protection() returns its encoded bytes, and rethrows any failure,
 * including a checked encoding exception, unchecked.
 */
package app.tango.internal;

import java.security.cert.Certificate;

final class CertificateBytesSupplier implements com.welrorel.protection.functional.lambda$protection$0 {
    private final Certificate certificate;

    public CertificateBytesSupplier(Certificate certificate) {
        this.certificate = certificate;
    }

    @Override
    public final Object protection() {
        try {
            return this.certificate.getEncoded();
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * The cast to T is erased, so the original throwable propagates unchanged and needs no throws
     * clause.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
