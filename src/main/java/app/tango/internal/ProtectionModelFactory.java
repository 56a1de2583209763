/*
 * Builds a protection model from two values fetched from a ValueProvider, each fetched under a key
 * name that decode produces. decode prepares a char buffer from the input and a derived long key,
 * then treats the buffer's first four chars as a seed. It replaces every later char with the
 * result of a helper that is loaded reflectively; both reflected methods are cached in
 * ReflectionCache.methodCache. The decoded text is the buffer without the four seed chars, and
 * nextCounter and tokenCounter are rewritten from each other on every call and for every char.
 */
package app.tango.internal;

import android.graphics.drawable.Drawable;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;

public final class ProtectionModelFactory {
    private static int nextCounter;
    private static int protectionSeed;
    private static int tokenCounter = 1;
    private static int tokenSlot = 1;
    private static long keyLong = 5078292058601055931L;

    /**
     * The two lookups run in order, and each value is wrapped in its own part before both parts
     * are combined.
     */
    public static com.welrorel.protection.model.protection create(ValueProvider source) {
        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
        // Only the sign of the timeout is used, so firstLength is -1, 0 or 1.
        int firstLength = zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1;
        Object[] firstOut = new Object[1];
        decode("", firstLength, firstOut);
        String firstValue = source.getValue(((String) firstOut[0]).intern());
        com.welrorel.protection.model.lambda$protection$4 firstPart =
                new com.welrorel.protection.model.lambda$protection$4(firstValue);
        int secondLength = Drawable.resolveOpacity(0, 0) + 1;
        Object[] secondOut = new Object[1];
        decode("", secondLength, secondOut);
        String secondValue = source.getValue(((String) secondOut[0]).intern());
        com.welrorel.protection.model.lambda$protection$1 secondPart =
                new com.welrorel.protection.model.lambda$protection$1(secondValue);
        com.welrorel.protection.model.protection func = new com.welrorel.protection.model.protection(firstPart, secondPart);
        // With protectionSeed at its default of 0, step is 89 and odd, so the ternary yields 53
        // and func is returned at once.
        int step = protectionSeed + 89;
        tokenSlot = step % 128;
        if ((step % 2 == 0 ? 42 : 53) != 42) {
            return func;
        }
        try {
            int unused = ((Object[]) null).length;
            return func;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Delivers its result in out[0]; the buffer needs at least four chars, because the string
     * starts at index 4 and has length buffer.length - 4.
     */
    private static void decode(String input, int length, Object[] out) {
        try {
            int step = tokenCounter + 7;
            nextCounter = step % 128;
            int parity = step % 2;
            char[] chars = (char[]) ((input != null ? 37 : 11) == 37 ? input.toCharArray() : input);

            StreamCursor cursor = new StreamCursor();
            // prepare gets keyLong XORed with a constant, while each per-char helper call gets
            // keyLong itself.
            char[] buffer = StreamCursor.prepare(keyLong ^ 0xf1e5eb10683e27a2L, chars, length);
            cursor.end = 4;

            // The first four chars seed the keystream; the rest are decoded in place
            while ((cursor.end < buffer.length ? 36 : 16) != 16) {
                int round = nextCounter + 87;
                tokenCounter = round % 128;
                int roundParity = round % 2;
                // count is the char's offset after the seed, so the first decoded char, at
                // position 4, has count 0.
                cursor.count = cursor.end - 4;
                int position = cursor.end;
                // The XOR partner is the seed char at position modulo 4; seeds are never
                // overwritten, so for example position 6 always uses buffer[2].
                long mixed = buffer[cursor.end] ^ buffer[cursor.end % 4];
                long count = cursor.count;
                long key = keyLong;
                char value;
                try {
                    Object[] args = new Object[3];
                    args[2] = key;
                    args[1] = count;
                    args[0] = mixed;
                    // The Method is looked up once and cached under this key, and later chars
                    // reuse it.
                    Object method = ReflectionCache.methodCache.get(1315452720);
                    if (method == null) {
                        method = ((Class) ReflectionCache.loadClass((ViewConfiguration.getScrollBarFadeDuration()
                                >> 16) + 19, 1669 - (byte) KeyEvent.getModifierMetaStateMask(),
                                (char) (TextUtils.indexOf("", "", 0, 0) + 2965)))
                                .getMethod("", long.class, long.class, long.class);
                        ReflectionCache.methodCache.put(1315452720, method);
                    }
                    // The boxed char is unboxed through Character and written back to the same
                    // position.
                    value = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    // Unwraps InvocationTargetException so that the helper's own exception is
                    // rethrown; failures with no cause go out unchanged.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                buffer[position] = value;

                // Advance the cursor to the next char
                try {
                    Object[] args = new Object[2];
                    args[1] = cursor;
                    args[0] = cursor;
                    // Nothing else in the loop body changes cursor.end, so this call must advance
                    // it for the loop to end.
                    Object method = ReflectionCache.methodCache.get(-1796066983);
                    if (method == null) {
                        int classLength = 18 - TextUtils.indexOf("", '0', 0);
                        int classOffset = AndroidCharacter.getMirror('0') + 1465;
                        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                        method = ((Class) ReflectionCache.loadClass(classLength, classOffset,
                                (char) (29782 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1))))
                                .getMethod("", Object.class, Object.class);
                        ReflectionCache.methodCache.put(-1796066983, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }

            // Drops the four seed chars.
            out[0] = new String(buffer, 4, buffer.length - 4);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * T is inferred as RuntimeException at the call site, so checked exceptions leave decode
     * undeclared, and the throw at the call site marks that path as ending.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
