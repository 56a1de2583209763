/*
 * Turns byte arrays into lowercase hexadecimal text and builds a descriptive string for the
 * instance. The hex path runs hexString, then toHexChars, then encodeHex, then encode, which looks
 * each four-bit half of a byte up in the hexDigits table. toString decodes two char sequences with
 * transformInto and joins them with super.toString() and the instance charset. transformInto walks
 * the payload one char at a time, using helper methods it loads by reflection and keeps in
 * ReflectionCache.methodCache. The static block must run initKeys before any decoding, because
 * every output char is XORed with keyChar, keyInt and keyLong.
 */
package app.tango.internal;

import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.nio.charset.Charset;

public final class HexEncoder {
    /**
     * cursorA and cursorB are advanced alternately inside transformInto; each update takes a
     * non-negative sum modulo 128, so both stay in 0..127.
     */
    private static int cursorA = 0;
    private static int cursorB = 1;
    private static char keyChar;
    private static long keyLong = 0;
    private static int keyInt = 0;
    /**
     * Lowercase digit table indexed by a value in 0..15, so index 10 gives 'a'.
     */
    private static final char[] hexDigits;
    private static Charset defaultCharset;
    /**
     * errorIndex and protectionIndex are advanced modulo 128 by the hex methods and toString, and
     * they start at 1 and 0.
     */
    private static int errorIndex = 1;
    private static int protectionIndex = 0;
    /**
     * Read at construction from defaultCharset, which the static block assigns before any instance
     * can exist.
     */
    private final Charset charset = HexEncoder.defaultCharset;

    
    @Override
    public final String toString() {
        // The result is super.toString(), a decoded label, the charset, and a decoded suffix, in
        // that order.
        StringBuilder sb = new StringBuilder().append(super.toString());

    // mask and shift come from platform values and are passed to transformInto, which XORs mask
    // into the first key char and adds shift to the third seed char.
    char mask = (char) ((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 30386);
    int maxFlingVelocity = (ViewConfiguration.getMaximumFlingVelocity() >> 16);
    int shift = 876415114 - maxFlingVelocity;
        Object[] decoded = new Object[1];
        // transformInto writes its text into decoded[0] rather than returning it, so the
        // one-element array must exist before the call.
        transformInto("\u2d04\u4f2d\u33af\uc2dd",
                "\u4835\u4868\u2585\uaf00\u630b\ud4e6\u56b2\u7a47\u5215\u98af\u320c\u31ba\u29e1",
                mask, "\u8a26\u3d08\ub234\u6476", shift,
                decoded);
        // intern() returns the canonical pooled copy, so equal decoded labels share one String
        // object.
        sb.append(((String) decoded[0]).intern())
          .append(charset);

    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
    char suffixMask = (char) ((packedPositionForChild > 0L ? 1 : (packedPositionForChild == 0L ? 0 : -1)) + 28654);
    int scrollDelay = (ViewConfiguration.getScrollDefaultDelay() >> 16);
    int suffixShift = scrollDelay - 1840507046;
        Object[] decodedSuffix = new Object[1];
        transformInto("\u2d04\u4f2d\u33af\uc2dd",
                "\u54bf",
                suffixMask,
                "\u5ab6\u4c17\ued92\u406f",
                suffixShift, decodedSuffix);
        // The suffix is decoded like the label, with a different payload, key, mask and shift.
        String result = sb.append(((String) decodedSuffix[0]).intern()).toString();
        int step = protectionIndex + 119;
        errorIndex = step % 128;
        int parity = step % 2;
        return result;
    }

    // Decodes an obfuscated string and stores it in out[0].
    private static void transformInto(String seed, String payload, char mask, String key, int shift, Object[] out) {
        try {
            int step = cursorA + 65;
            cursorB = step % 128;
            if (step % 2 == 0) {
                int unused = 73 / 0;
            }
            // A null key leaves keyChars null, so keyChars.length below throws, and the outer
            // catch rethrows that exception.
            Object keySource = (key == null) ? key : key.toCharArray();
            char[] keyChars = (char[]) keySource;
            Object payloadSource;
            if (payload != null) {
                step = cursorB + 97;
                cursorA = step % 128;
                payloadSource = payload.toCharArray();
                if (step % 2 != 0) {
                    Object obj = null;
                    obj.hashCode();
                }
            } else {
                payloadSource = payload;
            }
            char[] payloadChars = (char[]) payloadSource;
            Object seedSource;
            if (seed != null) {
                step = cursorA + 71;
                cursorB = step % 128;
                seedSource = seed.toCharArray();
                if (step % 2 == 0) {
                    int unused = 25 / 0;
                }
            } else {
                seedSource = seed;
            }
            char[] seedChars = (char[]) seedSource;

            // Work happens on copies so that the mask, the shift and the per-char updates never
            // alter the arrays backing the caller's strings.
            CipherState state = new CipherState();
            int keyLength = keyChars.length;
            char[] keyCopy = new char[keyLength];
            int seedLength = seedChars.length;
            char[] seedCopy = new char[seedLength];
            System.arraycopy(keyChars, 0, keyCopy, 0, keyLength);
            System.arraycopy(seedChars, 0, seedCopy, 0, seedLength);
            // The seed must have at least three chars and the key at least four, because keyCopy
            // is read at state.level % 4 in the loop.
            keyCopy[0] ^= mask;
            // char addition wraps modulo 65536, so a negative shift still gives a valid char.
            seedCopy[2] += (char) shift;
            int payloadLength = payloadChars.length;
            char[] result = new char[payloadLength];
            // state.level is both the loop counter and the output position, and it is passed to
            // each helper by way of state.
            state.level = 0;
            while (state.level < payloadLength) {
                step = cursorB + 29;
                cursorA = step % 128;
                int parity = step % 2;
                int firstIndex;
                try {
                    Object[] args = {state};
                    // Each helper Method is loaded once, stored under its int key and reused by
                    // later iterations and calls.
                    Object method = ReflectionCache.methodCache.get(-291663198);
                    if (method == null) {
                        int first = (KeyEvent.getMaxKeyCode() >> 16) + 50;
                        int second = 956 - KeyEvent.keyCodeFromString("");
                        float zeroLength = PointF.length(0.0F, 0.0F);
                        method = ((Class) ReflectionCache.loadClass(first, second,
                                (char) ((zeroLength > 0.0F ? 1 : zeroLength == 0.0F ? 0 : -1) + 18012)))
                                .getMethod("c", Object.class);
                        ReflectionCache.methodCache.put(-291663198, method);
                    }
                    // The two helper results, firstIndex and secondIndex, are used below as
                    // indexes into seedCopy and keyCopy, so they must stay inside those arrays.
                    firstIndex = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    // Method.invoke wraps exceptions from the helper in InvocationTargetException,
                    // so the cause is rethrown to expose the helper's own exception.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int secondIndex;
                try {
                    Object[] args = {state};
                    Object method = ReflectionCache.methodCache.get(-55994286);
                    if (method == null) {
                        int first = TextUtils.lastIndexOf("", '0') + 20;
                        float maxVolume = AudioTrack.getMaxVolume();
                        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                        method = ((Class) ReflectionCache.loadClass(first,
                                1789 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1),
                                (char) ((elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 30805)))
                                .getMethod("d", Object.class);
                        ReflectionCache.methodCache.put(-55994286, method);
                    }
                    secondIndex = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // The key char used here cycles through positions 0 to 3 as level grows; for
                // example, level 5 reads keyCopy[1].
                int product = keyCopy[state.level % 4] * 32718;
                char seedChar = seedCopy[firstIndex];
                try {
                    Object[] args = new Object[3];
                    args[2] = (int) seedChar;
                    args[1] = product;
                    args[0] = state;
                    Object method = ReflectionCache.methodCache.get(-1869320953);
                    if (method == null) {
                        method = ((Class) ReflectionCache.loadClass(33 - KeyEvent.normalizeMetaState(0),
                                Color.red(0) + 1204, (char) (android.os.Process.getGidForName("") + 23945)))
                                .getMethod("i", Object.class, int.class, int.class);
                        ReflectionCache.methodCache.put(-1869320953, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int swapProduct = keyCopy[secondIndex] * 32718;
                char swapSeedChar = seedCopy[firstIndex];
                char mixed;
                try {
                    Object[] args = new Object[2];
                    args[1] = (int) swapSeedChar;
                    args[0] = swapProduct;
                    Object method = ReflectionCache.methodCache.get(-1607158231);
                    if (method == null) {
                        int first = 27 - TextUtils.indexOf("", '0', 0);
                        int second = (ViewConfiguration.getTapTimeout() >> 16) + 311;
                        long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                        method = ((Class) ReflectionCache.loadClass(first, second,
                                (char) ((packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 1)))
                                .getMethod("j", int.class, int.class);
                        ReflectionCache.methodCache.put(-1607158231, method);
                    }
                    mixed = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // These writes change later iterations, because the next pass reads the updated
                // seed and key chars.
                seedCopy[secondIndex] = mixed;
                keyCopy[secondIndex] = state.letter;
                int position = state.level;
                char payloadChar = payloadChars[state.level];
                // Each output char is the XOR of the updated key char, the payload char and the
                // three key fields; the cast to char keeps only the low 16 bits.
                long mixedKey = keyCopy[secondIndex] ^ payloadChar ^ (keyLong ^ 0xcb43f566d886b027L);
                result[position] = (char) (int) ((int) (keyInt ^ 0xcb43f566d886b027L) ^ mixedKey
                        ^ (char) (int) (keyChar ^ 0xcb43f566d886b027L));
                state.level++;
            }
            // The output has exactly as many chars as the payload, and an empty payload gives an
            // empty string.
            out[0] = new String(result);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * An input of n bytes gives 2n chars; for example, {0x0F, 0xA5} gives "0fa5", and an empty
     * array gives "".
     */
    public static String hexString(byte[] bytes) {
        String str = new String(toHexChars(bytes));
        int step = errorIndex + 95;
        protectionIndex = step % 128;
        int parity = step % 2;
        return str;
    }

    private static char[] toHexChars(byte[] bytes) {
    int step = errorIndex + 49;
        protectionIndex = step % 128;
    boolean odd = step % 2 != 0;
    char[] chars = encodeHex(bytes);
        if (odd) {
            Object obj = null;
            obj.hashCode();
        }
        return chars;
    }

    private static char[] encodeHex(byte[] bytes) {
    int step = errorIndex + 119;
    protectionIndex = step % 128;
        int parity = step % 2;
    char[] token = encode(bytes, hexDigits);
        int next = protectionIndex + 75;
        errorIndex = next % 128;
        int nextParity = next % 2;
        return token;
    }

    /**
     * A null array throws NullPointerException at bytes.length.
     */
    private static char[] encode(byte[] bytes, char[] digits) {
    int step = protectionIndex + 11;
    errorIndex = step % 128;
    int parity = step % 2;
    int length = bytes.length;
        // The shift doubles the length, since every byte takes two output chars.
        char[] out = new char[length << 1];
        int index = 0;
        int outIndex = 0;
        while (index < length) {
            int branch = protectionIndex + 43;
            errorIndex = branch % 128;
            if (branch % 2 == 0) {
                int next = outIndex + 78;
                out[outIndex] = digits[(bytes[index] & 26340) * 5];
                outIndex = next + 57;
                out[next] = digits[bytes[index] | 28];
                index += 102;
            } else {
                int next = outIndex + 1;
                // The high four bits select the first char and the low four bits the second; for
                // example, byte -1 (0xFF) gives 15 and 15, that is "ff", and masking first stops
                // sign extension from pushing the index outside the table.
                out[outIndex] = digits[(bytes[index] & 240) >>> 4];
                outIndex = next + 1;
                out[next] = digits[bytes[index] & 15];
                index++;
            }
            int after = protectionIndex + 123;
            errorIndex = after % 128;
            int afterParity = after % 2;
        }
        return out;
    }

    /**
     * Sets the three values that transformInto XORs into each output char, so it must run before
     * any decoding.
     */
    static void initKeys() {
        keyChar = '\ub027';
        keyInt = -662261721;
        keyLong = 693209961796967715L;
    }

    static {
        // initKeys runs first in static initialization, so the keys are set before toString can
        // call transformInto.
        initKeys();

        ExpandableListView.getPackedPositionForChild(0, 0);
        SystemClock.elapsedRealtimeNanos();

        defaultCharset = Encodings.DEFAULT_CHARSET;
        hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        int step = protectionIndex + 19;
        errorIndex = step % 128;
        int parity = step % 2;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure the cast to T is never checked at runtime, so the throwable is
        // rethrown as it is; the RuntimeException return type lets callers write "throw
        // sneakyThrow(x)".
        throw (T) thrown;
    }

}
