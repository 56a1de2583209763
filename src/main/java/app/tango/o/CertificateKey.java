/*
 * Pairs an identity wrapper with a certificate array so the pair can act as a value key. Equality
 * compares the identity with its own equals and the certificates element by element, and the hash
 * combines both. Every equals and hashCode call also rewrites two shared static counters, and the
 * parity of those counters picks between alternate branches, so each call shifts the values the
 * next call sees.
 */
package app.tango.o;

import com.welrorel.protection.functional.isSubclassErrorHandlingOn;

import java.security.cert.Certificate;
import java.util.Arrays;

public final class CertificateKey {

    public final isSubclassErrorHandlingOn<String> identity;

    /**
     * The constructor stores the caller's array itself, so later edits to it change equals and
     * hashCode results.
     */
    public final Certificate[] certificates;
    // Rolling counters; their parity decides the guarded branches.
    private static int secondaryCounter = 0;
    private static int primaryCounter = 1;

    public CertificateKey(isSubclassErrorHandlingOn<String> identity, Certificate[] certificates) {
        this.identity = identity;
        this.certificates = certificates;
    }

    @Override
    public final boolean equals(Object obj) {
        int current = secondaryCounter;
        // The sum (a^b)+((a&b)<<1) equals a+b, so this is current+105; with secondaryCounter 0 it
        // gives 105.
        int entry = ((current ^ 106) + ((current & 106) << 1)) - 1;
        primaryCounter = entry % 128;
        if (this == obj) {
            int self = primaryCounter + 39 - 1 - 1;
            secondaryCounter = self % 128;
            primaryCounter = (secondaryCounter + 23) % 128;
            return true;
        }
        if (obj != null) {
            int before = secondaryCounter;
            int step = (before & 69) + (before | 69);
            primaryCounter = step % 128;
            boolean sameClass;
            if (step % 2 == 0) {
                Class<?> ownClass = getClass();
                Class<?> otherClass = obj.getClass();
                ((Object) null).hashCode();
                sameClass = ownClass == otherClass;
            } else {
                sameClass = getClass() == obj.getClass();
            }
            if (sameClass) {
                CertificateKey certificateKey = (CertificateKey) obj;
                if (this.identity.equals(certificateKey.identity)) {
                    // Arrays.equals requires the same length and equal elements at each index, and
                    // two null arrays count as equal.
                    boolean equals = Arrays.equals(this.certificates, certificateKey.certificates);
                    primaryCounter = (secondaryCounter + 53) % 128;
                    return equals;
                }
                int mismatch = secondaryCounter;
                // This is mismatch+103, so the result depends only on the counter: with mismatch 0
                // the sum is 103, which is odd, and false is returned.
                int result = (mismatch ^ 103) + ((mismatch & 103) << 1);
                primaryCounter = result % 128;
                return result % 2 == 0;
            }
        }
        int last = primaryCounter;
        // This equals last+113: with last 105 it gives 218, which is 90 modulo 128 and even, so
        // false is returned.
        int exit = ((last | 113) << 1) - (last ^ 113);
        secondaryCounter = exit % 128;
        if (exit % 2 != 0) {
            throw new ArithmeticException("/ by zero");
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int current = primaryCounter;
        int step = (current & 121) + (current | 121);
        secondaryCounter = step % 128;
        if (step % 2 == 0) {
            return (this.identity.hashCode() * 31) + Arrays.hashCode(this.certificates);
        }
        return this.identity.hashCode() >> 33 << Arrays.hashCode(this.certificates);
    }
}
