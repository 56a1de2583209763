/*
 * Turns a byte array into hex text. toHex passes the whole array to encodeHex, which calls encode;
 * encode streams each byte through the shared HexStreamEncoder into a ByteArrayOutputStream, and
 * ByteStrings.asString converts the collected bytes. The static initializer sets cipherKey through
 * initKey before creating the encoder. decodeString, which builds the prefix of the failure
 * message, reads cipherKey and runs its per-character steps through reflected methods cached in
 * ReflectionCache.methods.
 */
package app.tango.o;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;

public final class HexEncoder {
    private static int decodeState;
    private static int decodeCounter = 1;
    private static long cipherKey;
    private static int flowState;
    private static final Encoder encoder;
    private static int flowCounter;

    static {
        flowCounter = 1;
        initKey();
        encoder = new HexStreamEncoder();
        int next = flowState + 91;
        flowCounter = next % 128;
        if (next % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * A null array throws NullPointerException at bArr.length. {0x1F, 0xA0} yields four digits:
     * the high nibble of each byte comes first.
     */
    public static String toHex(byte[] bArr) {
        String encodeHex;
        int next = flowState + 35;
        flowCounter = next % 128;
        if (next % 2 == 0) {
            encodeHex = encodeHex(bArr, bArr.length);
            int i = 62 / 0;
        } else {
            encodeHex = encodeHex(bArr, bArr.length);
        }
        return encodeHex;
    }

    private static String encodeHex(byte[] bArr, int i) {
        String str;
        int next = flowCounter + 7;
        flowState = next % 128;
        if (next % 2 != 0) {
            str = ByteStrings.asString(encode(bArr, 1, i));
        } else {
            str = ByteStrings.asString(encode(bArr, 0, i));
        }
        return str;
    }

    private static byte[] encode(byte[] bArr, int i, int i2) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            // encodeInto writes two bytes per input byte into the stream; any exception it raises
            // becomes a DecodingException that keeps the original as its cause.
            encoder.encodeInto(bArr, 0, i2, byteArrayOutputStream);
        } catch (Exception e) {
            Object[] decoded = new Object[1];
            // The message prefix is written into the one-element array, interned, and then has the
            // original exception's message appended.
            decodeString("", Gravity.getAbsoluteGravity(0, 0), decoded);
            throw new DecodingException(new StringBuilder(((String) decoded[0]).intern()).append(e.getMessage()).toString(), e);
        }
        int next = flowState + 71;
        flowCounter = next % 128;
        next = flowCounter + 63;
        flowState = next % 128;
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        if (next % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return byteArray;
    }

    // Decodes an obfuscated string literal into objArr[0].
    private static void decodeString(String str, int i, Object[] objArr) {
        try {
            int next = decodeState + 69;
            decodeCounter = next % 128;
            if (next % 2 == 0) {
                int length = ((Object[]) null).length;
            }
            char[] chars = null;
            if (str != null) {
                chars = str.toCharArray();
                decodeState = (decodeCounter + 75) % 128;
            }
            CipherState state = new CipherState();
            // prepare receives a key derived from cipherKey by XOR with a constant. The first four
            // chars of its result are used as a repeating mask and are not part of the output.
            char[] decoded = CipherState.prepare(cipherKey ^ 0xf1e5eb10683e27a2L, chars, i);
            state.index = 4;
            while (state.index < decoded.length) {
                state.offset = state.index - 4;
                int position = state.index;
                // Each char from position 4 onward is XORed with one of the four leading chars,
                // chosen by index % 4; for example, index 6 mixes with decoded[2]. The mixed
                // value, offset (index minus 4) and cipherKey go to a reflected static method,
                // whose char result replaces the entry.
                long mixed = decoded[state.index] ^ decoded[state.index % 4];
                long offset = state.offset;
                long key = cipherKey;
                char charValue;
                try {
                    Object[] args = new Object[]{mixed, offset, key};
                    // Methods are cached under fixed integer keys, so later calls skip class
                    // loading and getMethod.
                    Object method = ReflectionCache.methods.get(1315452720);
                    if (method == null) {
                        method = ((Class) ReflectionCache.loadClass(19 - (ViewConfiguration.getTouchSlop() >> 8),
                                1670 - View.getDefaultSize(0, 0), (char) (2965 - TextUtils.getTrimmedLength(""))))
                                .getMethod("", long.class, long.class, long.class);
                        ReflectionCache.methods.put(1315452720, method);
                    }
                    charValue = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable th) {
                    // Reflective calls wrap failures in InvocationTargetException; rethrowing the
                    // cause lets callers see the underlying exception.
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
                decoded[position] = charValue;
                try {
                    // The loop body never changes state.index itself, so moving to the next
                    // character depends on this reflected call advancing it.
                    Object[] args = new Object[]{state, state};
                    Object method = ReflectionCache.methods.get(-1796066983);
                    if (method == null) {
                        int i2 = 19 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
                        float complexToFloat = TypedValue.complexToFloat(0);
                        method = ((Class) ReflectionCache.loadClass(i2,
                                1513 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1),
                                (char) ((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 29781)))
                                .getMethod("", Object.class, Object.class);
                        ReflectionCache.methods.put(-1796066983, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable th) {
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
            }
            // The result skips the four leading mask chars.
            objArr[0] = new String(decoded, 4, decoded.length - 4);
        } catch (Throwable thrown) {
            // rethrow lets checked throwables leave without a throws clause.
            throw rethrow(thrown);
        }
    }

    /**
     * This must run before decodeString is used; the static initializer calls it first.
     */
    static void initKey() {
        cipherKey = -4756103248929812776L;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
