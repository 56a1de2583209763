/*
 * Builds a protected handler for a TokenSource by prefixing the source's encoded value with a
 * short string that is kept only in enciphered form and recovered at call time. protect asks
 * decode for that prefix. decode unmasks an 18-word key schedule through a method loaded by
 * reflection, then runs each pair of ciphertext ints through a 16-round Feistel network with the
 * keys applied in reverse order, and returns the characters through a one-slot array. Reflected
 * methods are looked up once and cached in ReflectionCache.methodCache under fixed keys. The
 * static counters are shared by both methods and only steer branch choices.
 */
package app.tango.security;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

public final class PrefixedHandlerFactory {
    private static int decodeTurn;
    private static int decodeStep = 1;
    private static int protectTurn;
    private static int protectStep = 1;
    // Masked key schedule; each word is unmasked through reflection before use.
    private static int[] maskedKeys = new int[18];

    /**
     * The result's string is the decrypted prefix followed by ByteEncoder's encoding of
     * source.value as UTF-8 bytes; a null source or a null value fails with a NullPointerException
     * when dereferenced.
     */
    public static com.welrorel.protection.model.addErrorHandler<TokenSource> protect(TokenSource source) {
        StringBuilder stringBuilder = new StringBuilder();
        int[] encrypted = {-354705674, -1470067706};
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // This is the sign of the elapsed-realtime clock plus one; that clock counts from boot and
        // is positive, so charCount is 2, the number of decrypted characters kept.
        int charCount = (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 1;
        Object[] result = new Object[1];
        // decode reports its result through result[0] rather than a return value, and interning
        // lets repeated calls share one canonical String.
        decode(encrypted, charCount, result);
        String str = stringBuilder.append(((String) result[0]).intern())
                .append(ByteEncoder.encode(source.value.getBytes(StandardCharsets.UTF_8)))
                .toString();
        com.welrorel.protection.model.addErrorHandler<TokenSource> protect = new com.welrorel.protection.model.addErrorHandler<>(str);
        // Counter bookkeeping only: protectStep + 59 is stored modulo 128 in protectTurn, and its
        // parity picks the exit path.
        int step = protectStep + 59;
        protectTurn = step % 128;
        if ((step % 2 != 0 ? 18 : 23) != 18) {
            return protect;
        }
        try {
            int trap = 62 / 0;
            return protect;
        } catch (Throwable th) {
            throw th;
        }
    }

    // Decrypts the block-ciphered characters of encrypted into out[0].
    private static void decode(int[] encrypted, int charCount, Object[] out) {
        try {
            // state carries the two 32-bit halves and the current block index through the rounds
            // and into the reflected helper calls.
            CipherState state = new CipherState();
            char[] block = new char[4];
            // Each ciphertext int holds two UTF-16 chars, so the two ints here give four chars, of
            // which the first charCount are kept.
            char[] chars = new char[encrypted.length * 2];
            int[] keys = maskedKeys;
            if (keys != null) {
                int count = keys.length;
                int[] unmasked = new int[count];
                int i = 0;
                while (true) {
                    // The 27/0 comparison is just i < count; once it turns false, the unmasked
                    // copy replaces keys, whose length then sets the round-key count.
                    if ((i < count ? 27 : 0) != 27) {
                        keys = unmasked;
                        break;
                    }
                    int step = decodeTurn + 61;
                    decodeStep = step % 128;
                    int parity = step % 2;
                    int key = keys[i];
                    int unmaskedKey;
                    try {
                        Object[] args = {key};
                        // Method t is resolved on first use and cached under a fixed key, so later
                        // key words skip both the class load and the reflective lookup.
                        Object method = ReflectionCache.methodCache.get(1633223437);
                        if (method == null) {
                            float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                            method = ((Class) ReflectionCache.loadClass(19
                                    - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1),
                                    1670 - Drawable.resolveOpacity(0, 0),
                                    (char) (2965 - TextUtils.getOffsetBefore("", 0)))).getMethod("t", int.class);
                            ReflectionCache.methodCache.put(1633223437, method);
                        }
                        unmaskedKey = (Integer) ((Method) method).invoke(null, args);
                    } catch (Throwable th) {
                        // Method.invoke wraps anything thrown by the invoked method in an
                        // InvocationTargetException, so the cause is rethrown to surface the real
                        // error; a failure without a cause is rethrown unchanged.
                        Throwable cause = th.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw th;
                    }
                    unmasked[i] = unmaskedKey;
                    i++;
                }
            }
            // Only the length of the first unmasked copy is used here; the round keys themselves
            // come from a second unmasking pass over maskedKeys below.
            int keyCount = keys.length;
            int[] roundKeys = new int[keyCount];
            int[] source = maskedKeys;
            if (source != null) {
                int step = decodeStep + 53;
                decodeTurn = step % 128;
                int parity = step % 2;
                int sourceCount = source.length;
                int[] unmaskedSource = new int[sourceCount];
                // This repeats the same unmasking through the same cached method t, and this copy
                // becomes the schedule that is actually used.
                for (int i = 0; i < sourceCount; i++) {
                    int key = source[i];
                    int unmaskedKey;
                    try {
                        Object[] args = {key};
                        Object method = ReflectionCache.methodCache.get(1633223437);
                        if (method == null) {
                            long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                            method = ((Class) ReflectionCache.loadClass((elapsedCpuTime < 0L ? -1
                                    : elapsedCpuTime == 0L ? 0 : 1) + 18, Color.green(0) + 1670,
                                    (char) (2965 - View.resolveSize(0, 0)))).getMethod("t", int.class);
                            ReflectionCache.methodCache.put(1633223437, method);
                        }
                        unmaskedKey = (Integer) ((Method) method).invoke(null, args);
                    } catch (Throwable th) {
                        Throwable cause = th.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw th;
                    }
                    unmaskedSource[i] = unmaskedKey;
                }
                source = unmaskedSource;
            }
            // keyCount comes from the same maskedKeys array, so the copy moves all 18 unmasked
            // words into roundKeys.
            System.arraycopy(source, 0, roundKeys, 0, keyCount);
            // Each block reads the ints at index and index + 1, so encrypted needs an even length
            // or the second read runs past its end.
            state.index = 0;
            while (true) {
                // The loop stops once state.index is past the ciphertext, and the first charCount
                // decrypted chars become the result.
                if ((state.index < encrypted.length ? 43 : 92) != 43) {
                    String str = new String(chars, 0, charCount);
                    int step = decodeStep + 23;
                    decodeTurn = step % 128;
                    if (step % 2 != 0) {
                        try {
                            ((Object) null).hashCode();
                            out[0] = str;
                            return;
                        } catch (Throwable th) {
                            throw th;
                        }
                    }
                    out[0] = str;
                    return;
                }
                // The two ints split into four 16-bit chars; for example 0x12345678 yields 0x1234
                // and 0x5678, and since char is unsigned, shifting and adding them rebuilds the
                // same 32-bit halves.
                block[0] = (char) (encrypted[state.index] >> 16);
                block[1] = (char) encrypted[state.index];
                block[2] = (char) (encrypted[state.index + 1] >> 16);
                block[3] = (char) encrypted[state.index + 1];
                state.left = (block[0] << 16) + block[1];
                state.right = (block[2] << 16) + block[3];
                // Reversing the 18 keys makes the rounds apply them last to first, which is the
                // order Feistel decryption needs; the second reverse after the rounds restores the
                // order for the next block.
                CipherState.reverseKeys(roundKeys);
                int round = 0;
                while (true) {
                    // After 16 rounds the halves are swapped back and XORed with key 17 on the
                    // left and key 16 on the right, then split into chars.
                    if ((round < 16 ? 23 : 90) != 23) {
                        int swap = state.left;
                        state.left = state.right;
                        state.right = swap;
                        state.right ^= roundKeys[16];
                        state.left ^= roundKeys[17];
                        int left = state.left;
                        int right = state.right;
                        block[0] = (char) (state.left >>> 16);
                        block[1] = (char) state.left;
                        block[2] = (char) (state.right >>> 16);
                        block[3] = (char) state.right;
                        CipherState.reverseKeys(roundKeys);
                        // Each block writes four chars starting at index * 2, so index 0 fills
                        // chars 0 to 3 and index 2 fills chars 4 to 7.
                        chars[state.index * 2] = block[0];
                        chars[state.index * 2 + 1] = block[1];
                        chars[state.index * 2 + 2] = block[2];
                        chars[state.index * 2 + 3] = block[3];
                        try {
                            Object[] args = new Object[2];
                            args[1] = state;
                            args[0] = state;
                            // Helper v receives the state in both argument slots; no other
                            // statement in this method changes state.index, so the outer loop
                            // advances only through this call.
                            Object method = ReflectionCache.methodCache.get(-1673792629);
                            if (method == null) {
                                float pointLength = PointF.length(0.0F, 0.0F);
                                method = ((Class) ReflectionCache.loadClass((pointLength > 0.0F ? 1
                                        : pointLength == 0.0F ? 0 : -1) + 19, TextUtils.getCapsMode("", 0, 0) + 1079,
                                        (char) Gravity.getAbsoluteGravity(0, 0)))
                                        .getMethod("v", Object.class, Object.class);
                                ReflectionCache.methodCache.put(-1673792629, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable th) {
                            Throwable cause = th.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw th;
                        }
                        int step = decodeStep + 61;
                        decodeTurn = step % 128;
                        int parity = step % 2;
                        break;
                    }
                    int step = decodeStep + 93;
                    decodeTurn = step % 128;
                    int parity = step % 2;
                    // Each round XORs the left half with the key at position round, mixes the
                    // result with CipherState.roundFunction, and asks helper q for the new right
                    // half from that mixed value and the state.
                    state.left ^= roundKeys[round];
                    int mixed = CipherState.roundFunction(state.left);
                    int next;
                    try {
                        Object[] args = new Object[4];
                        args[3] = state;
                        args[2] = state;
                        args[1] = mixed;
                        args[0] = state;
                        Object method = ReflectionCache.methodCache.get(1285191492);
                        if (method == null) {
                            method = ((Class) ReflectionCache.loadClass(TextUtils.indexOf("", '0', 0, 0) + 30,
                                    TextUtils.indexOf("", "", 0) + 1156,
                                    (char) (TextUtils.indexOf("", '0', 0, 0) + 7294)))
                                    .getMethod("q", Object.class, int.class, Object.class, Object.class);
                            ReflectionCache.methodCache.put(1285191492, method);
                        }
                        next = (Integer) ((Method) method).invoke(null, args);
                    } catch (Throwable th) {
                        Throwable cause = th.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw th;
                    }
                    // This is the Feistel step: the old right half moves to the left, and q's
                    // result becomes the new right half.
                    state.left = state.right;
                    state.right = next;
                    round++;
                }
            }
        } catch (Throwable thrown) {
            // Every failure, including checked exceptions rethrown from the reflective helpers,
            // leaves through sneakyThrow, so decode needs no throws clause.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type variable is unchecked and erased at run time, so the original
        // throwable propagates unchanged; the RuntimeException return type only lets callers write
        // throw.
        throw (T) thrown;
    }
}
