/*
 * Builds the CHARSET constant at class load by decoding a charset name from cipher data held in
 * static fields. initCipherData must fill those fields before decryptInto reads them. decryptInto
 * gets a length from the reflective helper "u", takes the first character from helper "w", and
 * then walks the cipher array downward, adding each decoded element to the previous character. The
 * helpers are looked up through ReflectionCache and cached by integer id. Any throwable during
 * decoding is rethrown unchanged, so a decoding failure makes class initialization fail.
 */
package app.tango.security;

import android.graphics.ImageFormat;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.nio.charset.Charset;

public final class CharsetHolder {
    private static int scratchCounterA;
    private static int scratchCounterB = 1;
    private static int initCounter;
    private static int keyOffset;
    private static short[] shortCipherText;
    private static byte[] byteCipherText;
    private static int keyMask;
    private static int keyFactor;
    public static final Charset CHARSET;
    private static int initState;

    static {
        // initCipherData has to run first, because decryptInto reads byteCipherText, keyFactor,
        // keyMask and keyOffset, and these are only set there.
        initState = 1;
        initCipherData();
        int seed = ExpandableListView.getPackedPositionGroup(0L) + 342843717;
        int startIndex = -500864460 - TextUtils.lastIndexOf("", '0', 0, 0);
        short delta = (short) Gravity.getAbsoluteGravity(0, 0);
        // TextUtils.getTrimmedLength("") is 0, so lengthKey is always -37.
        int lengthKey = TextUtils.getTrimmedLength("") - 37;
        float scrollFriction = ViewConfiguration.getScrollFriction();
        // xorKey is 1 minus the sign of the scroll friction: a positive friction gives 0, zero
        // gives 1 and a negative value gives 2.
        byte xorKey = (byte) (1 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1));
        Object[] result = new Object[1];
        // result is a one-slot array because decryptInto returns nothing and hands the decoded
        // string back through result[0].
        decryptInto(seed, startIndex, delta, lengthKey, xorKey, result);
        // The charset name is stored encoded and decoded at class load.
        CHARSET = Charset.forName(((String) result[0]).intern());
        int next = initCounter + 119;
        initState = next % 128;
        int parity = next % 2;
    }

    // Decodes the stored cipher text into a string and writes it to result[0].
    private static void decryptInto(int seed, int startIndex, short delta, int lengthKey, byte xorKey, Object[] result) {
        // Every throwable from the body is caught at the end and passed to rethrowUnchecked, so
        // checked exceptions from the reflective calls escape without being declared.
        try {
            DecodeState state = new DecodeState();
            StringBuilder builder = new StringBuilder();
            int factor = keyFactor;
            int length;
            try {
                Object[] args = new Object[2];
                args[1] = factor;
                args[0] = lengthKey;
                // Helper methods are resolved reflectively once and cached by id.
                Object method = ReflectionCache.methodCache.get(1081544726);
                if (method == null) {
                    long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                    method = ((Class) ReflectionCache.resolveClass((currentThreadTimeMillis < -1L ? -1
                            : currentThreadTimeMillis == -1L ? 0 : 1) + 32, View.MeasureSpec.getMode(0) + 2083,
                            (char) (64189 - KeyEvent.getDeadChar(0, 0)))).getMethod("u", int.class, int.class);
                    ReflectionCache.methodCache.put(1081544726, method);
                }
                // The length comes from helper u(lengthKey, keyFactor). A return of -1 means the
                // length has to be read from the cipher data instead.
                length = (Integer) ((Method) method).invoke(null, args);
            } catch (Throwable e) {
                // Method.invoke wraps the helper's own exception in a cause. Rethrowing the cause
                // makes the helper's original exception reach the caller.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int lengthMissing;
            if (length == -1) {
                lengthMissing = 1;
            } else {
                lengthMissing = 0;
            }
            if (lengthMissing != 0) {
                // Each byte is passed through helper y into a fresh array. The array replaces the
                // local bytes, so byteCipherText itself is never changed.
                byte[] bytes = byteCipherText;
                if (bytes != null) {
                    int count = bytes.length;
                    byte[] decoded = new byte[count];
                    int step = scratchCounterB + 71;
                    scratchCounterA = step % 128;
                    int parity = step % 2;
                    int index = 0;
                    while (true) {
                        if ((index < count ? 1 : 0) != 1) {
                            bytes = decoded;
                            break;
                        }
                        byte value = bytes[index];
                        byte byteValue;
                        try {
                            Object[] args = {(int) value};
                            Object method = ReflectionCache.methodCache.get(423323710);
                            if (method == null) {
                                int classKey = (byte) KeyEvent.getModifierMetaStateMask() + 34;
                                int classOffset = 1204 - KeyEvent.keyCodeFromString("");
                                float minVolume = AudioTrack.getMinVolume();
                                method = ((Class) ReflectionCache.resolveClass(classKey, classOffset,
                                        (char) ((minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 23944)))
                                        .getMethod("y", int.class);
                                ReflectionCache.methodCache.put(423323710, method);
                            }
                            byteValue = (Byte) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        decoded[index] = byteValue;
                        index++;
                    }
                }
                // With byte data present, the length is the cipher byte at the position returned
                // by u(startIndex, keyOffset), plus keyFactor. Otherwise it is read from
                // shortCipherText at startIndex plus the decoded keyOffset.
                if (bytes != null) {
                    byte[] cipher = byteCipherText;
                    int offset = keyOffset;
                    int position;
                    try {
                        Object[] args = new Object[2];
                        args[1] = offset;
                        args[0] = startIndex;
                        Object method = ReflectionCache.methodCache.get(1081544726);
                        if (method == null) {
                            method = ((Class) ReflectionCache.resolveClass(MotionEvent.axisFromString("") + 34,
                                    2083 - (ViewConfiguration.getScrollBarSize() >> 8),
                                    (char) (KeyEvent.keyCodeFromString("") + 64189)))
                                    .getMethod("u", int.class, int.class);
                            ReflectionCache.methodCache.put(1081544726, method);
                        }
                        position = (Integer) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    // XOR of a byte with the long constant gives a long. The int and byte casts
                    // keep only its low 8 bits, and the added key is cut to a byte again.
                    length = (byte) ((byte) (int) (cipher[position] ^ 0x42e3b973aa6830c2L)
                            + (int) (keyFactor ^ 0x42e3b973aa6830c2L));
                } else {
                    length = (short) ((short) (int) (shortCipherText[startIndex + (int) (keyOffset ^ 0x42e3b973aa6830c2L)]
                            ^ 0x42e3b973aa6830c2L) + (int) (keyFactor ^ 0x42e3b973aa6830c2L));
                }
            }
            // A length of zero or less skips decoding, so result[0] ends up as the empty string.
            if (length > 0) {
                // Reading starts at the highest index of the run and moves down. One extra
                // position is added only when the length was read from the cipher data
                // (lengthMissing is 1).
                state.index = startIndex + length - 2 + (int) (keyOffset ^ 0x42e3b973aa6830c2L)
                        + ((lengthMissing != 0 ? 0 : 1) != 0 ? 0 : 1);
                int mask = keyMask;
                Object appended;
                try {
                    Object[] args = new Object[4];
                    args[3] = builder;
                    args[2] = mask;
                    args[1] = seed;
                    args[0] = state;
                    Object method = ReflectionCache.methodCache.get(298613839);
                    if (method == null) {
                        float maxVolume = AudioTrack.getMaxVolume();
                        method = ((Class) ReflectionCache.resolveClass(20
                                - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1),
                                1806 - ImageFormat.getBitsPerPixel(0), (char) Gravity.getAbsoluteGravity(0, 0)))
                                .getMethod("w", Object.class, int.class, int.class, Object.class);
                        ReflectionCache.methodCache.put(298613839, method);
                    }
                    // Helper w gets the state, seed, mask and builder and returns the builder. The
                    // first character appended is whatever state.current holds after the call.
                    appended = ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                ((StringBuilder) appended).append(state.current);
                // previous always holds the last character appended, because each next character
                // is computed as an offset from it.
                state.previous = state.current;
                byte[] bytes = byteCipherText;
                if (bytes != null) {
                    int count = bytes.length;
                    byte[] decoded = new byte[count];
                    int index = 0;
                    while (index < count) {
                        decoded[index] = (byte) (int) (bytes[index] ^ 0x42e3b973aa6830c2L);
                        index++;
                        int step = scratchCounterA + 85;
                        scratchCounterB = step % 128;
                        int parity = step % 2;
                    }
                    bytes = decoded;
                }
                // The decoded copy above only matters here, where a non-null array picks the byte
                // path. The loop itself still reads byteCipherText directly.
                int useBytes = bytes != null ? 1 : 0;
                // count starts at 1 because the first character is already appended, so the loop
                // adds length - 1 more for length characters in total.
                state.count = 1;
                // Each character is the previous one plus the next decoded cipher element.
                while ((state.count < length ? 0 : 1) == 0) {
                    int step = scratchCounterA + 49;
                    scratchCounterB = step % 128;
                    int parity = step % 2;
                    if (useBytes != 0) {
                        // The index is decremented after each read, so cipher elements are used
                        // from the highest index downward.
                        byte cipherByte = (byte) (int) (byteCipherText[state.index--] ^ 0x42e3b973aa6830c2L);
                        // For example, with previous 'a' (97), a decoded byte of 3, delta 0 and
                        // xorKey 0, the next character is 'd' (100). The char cast wraps modulo
                        // 65536.
                        state.current = (char) (state.previous + ((byte) (cipherByte + delta) ^ xorKey));
                    } else {
                        short cipherShort = (short) (int) (shortCipherText[state.index--] ^ 0x42e3b973aa6830c2L);
                        state.current = (char) (state.previous + ((short) (cipherShort + delta) ^ xorKey));
                    }
                    builder.append(state.current);
                    state.previous = state.current;
                    state.count++;
                }
            }
            result[0] = builder.toString();
        } catch (Throwable thrown) {
            // The call never returns. Writing it after throw lets the compiler see that the catch
            // block ends here.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Only the byte cipher is set here. shortCipherText stays null, so decryptInto takes the byte
     * path.
     */
    static void initCipherData() {
        byteCipherText = new byte[]{35, -55, 37, 48, 61};
        keyFactor = -1436012314;
        keyMask = 1106816978;
        keyOffset = -1213029111;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // Because of type erasure the cast to T is unchecked, which lets a checked throwable be
        // thrown from a method that does not declare it.
        throw (T) thrown;
    }
}
