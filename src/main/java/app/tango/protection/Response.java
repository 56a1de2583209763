/*
 * Holds one response result: status code, success flag, a map of header names to value lists, a
 * body wrapper and a message, in public final fields set once by a private constructor reached
 * through create. equals starts with identity, null and exact-class checks, then compares the
 * fields in the order code, successful, headers, body, message. hashCode folds the same five
 * fields with multiplier 31. The static stateA and stateB values are rewritten as each method
 * runs, each new value derived from the other plus a constant modulo 128.
 */
package app.tango.protection;

import java.util.List;
import java.util.Map;

public final class Response {
    // Scratch state for the obfuscated control flow.
    private static int stateA = 0;
    /**
     * Compared first in equals, and the seed of hashCode.
     */
    public final int code;
    public final boolean successful;
    private static int stateB = 1;
    /**
     * Must be non-null, because equals and hashCode call methods on it directly.
     */
    public final Map<String, List<String>> headers;
    /**
     * equals and hashCode call its own equals and hashCode, so it must be non-null.
     */
    public final com.welrorel.protection.functional.isSubclassErrorHandlingOn<ResponseBody> body;
    /**
     * Compared last in equals and added last into hashCode; it must also be non-null.
     */
    public final String message;

    /**
     * The only way to build a Response outside the class, since the constructor is private and
     * assigns each argument directly to its field.
     */
    public static Response create(int code, boolean successful, Map<String, List<String>> headers, com.welrorel.protection.functional.isSubclassErrorHandlingOn<ResponseBody> body, String message) {
        Response response = new Response(code, successful, headers, body, message);
        // stateA becomes stateB + 7 modulo 128, since (b&7) + (b|7) equals b + 7; stateB 1 gives
        // 8.
        int i11 = stateB;
        int i12 = i11 & 7;
        int i13 = i12 + ((i11 ^ 7) | i12);
        stateA = i13 % 128;
        int i14 = i13 % 2;
        return response;
    }

    private Response(int code, boolean successful, Map<String, List<String>> headers, com.welrorel.protection.functional.isSubclassErrorHandlingOn<ResponseBody> body, String message) {
        this.code = code;
        this.successful = successful;
        this.headers = headers;
        this.body = body;
        this.message = message;
    }

    @Override
    public final boolean equals(Object obj) {
        // stateB becomes stateA + 43 modulo 128, and the parity of that sum picks which of two
        // identity checks runs.
        int i = stateA + 45 - 1 - 1;
        stateB = i % 128;
        int i1 = i % 2;
        boolean result = false;
        // Breaking out of this labelled block is how an identical object skips every field check
        // and reaches the ending whose return statements all give true.
        sameInstance: {
            if ((i1 == 0 ? 1 : 0) != 1) {
                if ((this == obj ? 47 : 68) != 68) {
                    break sameInstance;
                }
            } else {
                int i2;
                try {
                    ((Object) null).hashCode();
                    i2 = this == obj ? 76 : 21;
                } catch (Throwable e) {
                    throw e;
                }
                if (i2 == 76) {
                    break sameInstance;
                }
            }
            // A null argument, or an object of another class, falls past this block to the ending
            // whose return statements all give false.
            if ((obj != null ? 0 : 1) == 0) {
                int curA = stateA;
                // stateB becomes stateA + 111 modulo 128, using a^b plus twice a&b as addition.
                int i2 = (curA ^ 0x6f) + ((curA & 0x6f) << 1);
                stateB = i2 % 128;
                int i3 = i2 % 2;
                Class thisClass = getClass();
                Class otherClass = obj.getClass();
                int i4 = 62;
                // Only an object of exactly the same runtime class reaches the field comparisons,
                // because the two Class objects are compared by reference.
                if ((thisClass != otherClass ? 33 : 62) != 33) {
                    Response other = (Response) obj;
                    // Later fields are only read once the earlier ones match.
                    if ((code != other.code ? 1 : 0) != 1) {
                        if ((successful != other.successful ? 1 : 0) != 1) {
                            if ((!headers.equals(other.headers) ? 1 : 0) != 0) {
                                int curA1 = stateA;
                                int i5 = curA1 ^ 0x5f;
                                int i6 = ((curA1 & 0x5f | i5) << 1) - ~-i5 - 1;
                                stateB = i6 % 128;
                                if ((i6 % 2 == 0 ? 44 : 80) != 80) {
                                    result = true;
                                }
                                int curA2 = stateA;
                                int i7 = (curA2 ^ 0x7d) + ((curA2 & 0x7d) << 1);
                                stateB = i7 % 128;
                                if ((i7 % 2 == 0 ? 63 : 37) != 37) {
                                    try {
                                        ((Object) null).hashCode();
                                        return result;
                                    } catch (Throwable e) {
                                        throw e;
                                    }
                                }
                                return result;
                            }
                            if ((!body.equals(other.body) ? 30 : 11) != 11) {
                                int curB = stateB;
                                int i5 = (curB ^ 0x29) + ((curB & 0x29) << 1);
                                stateA = i5 % 128;
                                boolean bodyResult;
                                if ((i5 % 2 != 0 ? 50 : i4) != 50) {
                                    bodyResult = false;
                                } else {
                                    bodyResult = true;
                                }
                                int i6 = stateA + 37;
                                stateB = i6 % 128;
                                if (i6 % 2 != 0 ? false : !result) {
                                    try {
                                        ((Object) null).hashCode();
                                        return bodyResult;
                                    } catch (Throwable e) {
                                        throw e;
                                    }
                                }
                                return bodyResult;
                            }
                            // Reached only when code, successful, headers and body all match, so
                            // message equality alone decides the result.
                            boolean messagesEqual = message.equals(other.message);
                            // stateA becomes stateB + 81 modulo 128, since twice (a|b) minus (a^b)
                            // equals a + b.
                            int curB = stateB;
                            int i5 = curB & 0x51;
                            int i6 = curB ^ 0x51 | i5;
                            int i7 = ((i5 | i6) << 1) - (i6 ^ i5);
                            stateA = i7 % 128;
                            int i8 = i7 % 2;
                            return messagesEqual;
                        }
                        int curB = stateB;
                        int i5 = ((curB | 0x17) << 1) - (curB ^ 0x17);
                        stateA = i5 % 128;
                        boolean successfulResult = (i5 % 2 != 0 ? 0 : 1) != 1;
                        int curB1 = stateB;
                        int i6 = (curB1 ^ 0x18) + ((curB1 & 0x18) << 1) - 0 - 1;
                        stateA = i6 % 128;
                        int i7 = i6 % 2;
                        return successfulResult;
                    }
                    int curB = stateB;
                    int i5 = curB & 0x15;
                    int i6 = -(-(curB ^ 0x15 | i5));
                    int i7 = (i5 ^ i6) + ((i6 & i5) << 1);
                    stateA = i7 % 128;
                    if ((i7 % 2 != 0 ? 0 : 1) != 1) {
                        result = true;
                    }
                    int curA1 = stateA;
                    int i8 = ((curA1 | 0x79) << 1) - (curA1 ^ 0x79);
                    stateB = i8 % 128;
                    if ((i8 % 2 == 0 ? 31 : 38) != 38) {
                        try {
                            int length = ((Object[]) null).length;
                            return result;
                        } catch (Throwable e) {
                            throw e;
                        }
                    }
                    return result;
                }
            }
            int curB = stateB;
            int i2 = ((curB | 0x3d) << 1) - (curB ^ 0x3d);
            stateA = i2 % 128;
            if ((i2 % 2 != 0 ? 7 : 2) != 2) {
                try {
                    int i3 = 80 / 0;
                    return false;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return false;
        }
        int curB = stateB;
        int i2 = curB & 0xb;
        int i3 = i2 - ~-(-(curB ^ 0xb | i2)) - 1;
        stateA = i3 % 128;
        int i4 = i3 % 2;
        int i5 = stateA + 35;
        stateB = i5 % 128;
        if (i5 % 2 != 0 ? true : result) {
            return true;
        }
        try {
            int length = ((Object[]) null).length;
            return true;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final int hashCode() {
        // stateA becomes stateB + 85 modulo 128: first 0x56 is added, then ~x plus twice x takes
        // one off.
        int curB = stateB;
        int i = 1;
        int i1 = (curB ^ 0x56) + ((curB & 0x56) << 1);
        int i2 = ~i1 + ((i1 & ~0) << 1);
        stateA = i2 % 128;
        int i3 = i2 % 2;
        // Starts the 31-multiplier fold with the status code.
        int i4 = code * 31;
        int i5;
        if ((successful ? 54 : 39) != 39) {
            int curA = stateA;
            int i6 = curA & 0x43;
            int i7 = ((curA | 0x43) & ~i6) + (i6 << 1);
            stateB = i7 % 128;
            i5 = (i7 % 2 == 0 ? 28 : 24) != 28 ? 1 : 0;
            int curB1 = stateB;
            int i8 = ((curB1 | 0x21) << 1) - (curB1 ^ 0x21);
            stateA = i8 % 128;
            int i9 = i8 % 2;
        } else {
            int i6 = stateA + 63;
            stateB = i6 % 128;
            int i7 = i6 % 2;
            i5 = 0;
        }
        // The bitwise steps from here reduce to plain sums, because twice (a|b) minus (a^b), and
        // a^b plus twice a&b, both equal a + b; i10 is (code*31 + i5)*31.
        int i6 = -(-i5);
        int i7 = i4 | i6;
        int i8 = i7 << 1;
        int i9 = -(~(i4 & i6) & i7);
        int i10 = ((i8 & i9) + (i9 | i8)) * 31;
        // i13 works out to (i10 + headers hash)*31.
        int headersHash = headers.hashCode();
        int i11 = i10 & headersHash;
        int i12 = -(-(headersHash ^ i10 | i11));
        int i13 = (((i11 | i12) << 1) - (i12 ^ i11)) * 31;
        // After the body hash is added, the message step subtracts ~messageHash, which adds
        // messageHash + 1, and i17 then takes the extra one back off.
        int bodyHash = body.hashCode();
        int i14 = (i13 | bodyHash) << 1;
        int i15 = -(bodyHash & ~i13 | ~bodyHash & i13);
        int messageHash = message.hashCode();
        int i16 = ((i14 ^ i15) + ((i15 & i14) << 1)) * 31 - ((messageHash | 0xffffffff) & ~(messageHash & ~0));
        // The result is ((((code*31 + i5)*31 + headers)*31 + body)*31 + message with int overflow
        // wrapping; for code 1, i5 0, header and body hashes 0 and message hash 5 it is 923521 + 5
        // = 923526.
        int i17 = ~i16 + ((i16 & ~0) << 1);
        // stateA becomes stateB + 11 modulo 128, again through the a + b identity.
        int curB1 = stateB;
        int i18 = curB1 & 0xb;
        int i19 = (curB1 | 0xb) & ~i18;
        int i20 = -(-(i18 << 1));
        int i21 = ((i19 | i20) << 1) - (i19 ^ i20);
        stateA = i21 % 128;
        if ((i21 % 2 != 0 ? 0 : i) != 0) {
            return i17;
        }
        try {
            ((Object) null).hashCode();
            return i17;
        } catch (Throwable e) {
            throw e;
        }
    }
}
