/*
 * Turns a byte array into a String using the charset in DecodeCharset.CHARSET: decodeBytes calls
 * the private decode. Both methods also advance the two static counters. Starting from token 0 and
 * state 1, one decodeBytes call leaves state at 107 and token at 48.
 */
package app.tango.protection;

import java.nio.charset.Charset;

public final class BytesDecoder {
    // Rolling counters updated on every call.
    private static int state = 1;
    private static int token;

    private static String decode(byte[] bArr, Charset charset) {
        int seed = token;
        int masked = seed & 0x1d;
        // The bit expression equals seed + 29. With token 0 it gives 29, which is odd, so the else
        // branch runs.
        int mix = masked - ~(seed ^ 0x1d | masked) - 1;
        state = mix % 128;
        boolean present;
        if (mix % 2 == 0) {
            try {
                ((Object) null).hashCode();
                present = bArr != null;
            } catch (Throwable th) {
                throw th;
            }
        } else {
            present = bArr != null;
        }
        // A null array returns null here without building a string.
        if (!present) {
            int nullSeed = state + 68;
            // This works out to nullSeed - 1, so token becomes state + 67 modulo 128.
            int nullMix = ~nullSeed + ((nullSeed & ~0) << 1);
            token = nullMix % 128;
            int nullParity = nullMix % 2;
            return null;
        }
        String str = new String(bArr, charset);
        int endSeed = token;
        // Equals endSeed + 107; with token 0 this is 107, odd, so the string is returned at once.
        int endMix = ((endSeed | 0x6b) << 1) - (endSeed ^ 0x6b);
        state = endMix % 128;
        if (endMix % 2 != 0) {
            return str;
        }
        try {
            int length = ((Object[]) null).length;
            return str;
        } catch (Throwable th) {
            throw th;
        }
    }

    public static String decodeBytes(byte[] bArr) {
        int seed = token;
        int mix = ((seed | 0x4b) << 1) - (seed ^ 0x4b);
        state = mix % 128;
        int parity = mix % 2;
        String decoded = decode(bArr, DecodeCharset.CHARSET);
        int endSeed = state;
        // Equals endSeed + 69; state 107 gives 176, and token becomes 48.
        int endMix = (endSeed & 0x45) + (endSeed | 0x45);
        token = endMix % 128;
        int endParity = endMix % 2;
        return decoded;
    }
}
