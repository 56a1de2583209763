/*
 * Adapts CertificateFunctions.access$4600 to the access$100 interface: the shared INSTANCE casts
 * each argument to Certificate, passes it on and returns the result.
 */
package app.tango.protection;

import com.welrorel.protection.functional.access$100;
import java.security.cert.Certificate;

final class CertificateMapper implements access$100
{
    public static final CertificateMapper INSTANCE;
    
    static {
        INSTANCE = new CertificateMapper();
    }
    
    public CertificateMapper() {
    }
    
    @Override
    public final Object protection(final Object o) {
        return CertificateFunctions.access$4600((Certificate)o);
    }
}
