/*
 * Turns an item into an encrypted text token. The wrapped mapper yields TokenData, and its string
 * form is encrypted under a static key with a fresh random nonce. The packed bytes are then
 * encoded by ByteEncoder after a decoded prefix, and the result is wrapped in an addErrorHandler.
 * The key is built once in the static initializer from a string made by decodeString, which needs
 * initSeeds to have filled seedChars and seedChar first. Four static counters, stateA, stateB,
 * stepA and stepB, are advanced modulo 128 on most calls and are shared by every instance and
 * thread; the parity of some of them picks a branch.
 */
package app.tango.o;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.security.SecureRandom;

public final class EncryptedTokenMapper<T> implements com.welrorel.protection.functional.access$100 {

    /**
     * Kept in 0..127 by the % 128 on each update; stateB starts at 1, which the static block reads
     * before any other update.
     */
    private static int stateA = 0;
    private static int stateB = 1;
    /**
     * Key for pack, set once by the static block and shared by all instances; pack wraps it in a
     * new KeyBytes on each call.
     */
    private static final byte[] key;

    /**
     * Inputs to decodeString's alphabet and grid size, filled by initSeeds.
     */
    private static char[] seedChars;
    private static char seedChar;

    /**
     * Advanced only inside decodeString's pair loop.
     */
    private static int stepA = 0;
    private static int stepB = 1;

    /**
     * Maps each item to the TokenData whose toString text gets encrypted.
     */
    private final com.welrorel.protection.functional.access$100<T, TokenData> mapper;
    /**
     * One generator per instance, used only to fill nonces.
     */
    private final SecureRandom random = new SecureRandom();

    static {
        // Must run first, because decodeString reads seedChars and seedChar, which stay unset
        // until initSeeds runs.
        initSeeds();
        KeyEncoding keyEncoding = KeyEncoding.INSTANCE;
        byte offset = (byte) (ExpandableListView.getPackedPositionGroup(0L) + 40);
        // resolveSizeAndState with a zero size and unspecified mode returns 0, so length is 43.
        int length = View.resolveSizeAndState(0, 0, 0) + 43;
        Object[] decoded = new Object[1];
        decodeString(offset, length, "", decoded);
        // KeyEncoding and the interned decoded string go to lambda$handleToken$5.Protection, whose
        // result is cast to the key bytes; a non-byte[] result fails the cast and class
        // initialization with it.
        key = (byte[]) com.welrorel.protection.functional.lambda$handleToken$5.Protection(keyEncoding,
                ((String) decoded[0]).intern());
        // Because stateB still holds its initial 1, k0 is 14, so stateA becomes 14 and the
        // odd-parity branch is not taken.
        int k0 = stateB + 13;
        stateA = k0 % 128;
        if (k0 % 2 != 0) {
            try {
                ((Object) null).hashCode();
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * Private, so instances come only from create.
     */
    private EncryptedTokenMapper(com.welrorel.protection.functional.access$100<T, TokenData> mapper) {
        this.mapper = mapper;
    }

    /**
     * Generic factory returning the mapper typed as a function from T to addErrorHandler<T>; it
     * only wraps mapper and updates stateB.
     */
    public static <T> com.welrorel.protection.functional.access$100<T, com.welrorel.protection.model.addErrorHandler<T>> create(
            com.welrorel.protection.functional.access$100<T, TokenData> mapper) {
        EncryptedTokenMapper obj = new EncryptedTokenMapper<>(mapper);
        int k0 = stateA + 113;
        stateB = k0 % 128;
        int k1 = k0 % 2;
        return obj;
    }

    @Override
    public final Object protection(Object item) {
        int k0 = stateA + 7;
        stateB = k0 % 128;
        int k1 = k0 % 2;
        // The cast to T is unchecked, so no type test happens at this point.
        com.welrorel.protection.model.addErrorHandler<T> buildHandler = buildHandler((T) item);
        int k2 = stateB + 23;
        stateA = k2 % 128;
        int k3 = k2 % 2;
        return buildHandler;
    }

    /**
     * Builds the token string from a decoded prefix followed by ByteEncoder's text for the packed
     * bytes, then wraps it in addErrorHandler.
     */
    private com.welrorel.protection.model.addErrorHandler<T> buildHandler(T item) {
        StringBuilder builder = new StringBuilder();
        float minVolume = AudioTrack.getMinVolume();
        // getMinVolume returns 0.0 on Android, so the sign term is 0 and offset is 13.
        byte offset = (byte) (13 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1));
        // indexOf over the empty range 0..0 finds nothing and returns -1, so length is 2.
        int length = TextUtils.indexOf("", '0', 0, 0) + 3;
        Object[] decoded = new Object[1];
        decodeString(offset, length, "", decoded);
        // mapper.protection(item) must not return null, since toString is called on it; the text
        // is encrypted as TextEncoding.CHARSET bytes.
        String token = builder.append(((String) decoded[0]).intern())
                .append(ByteEncoder.encode(encrypt(this.mapper.protection(item).toString())))
                .toString();
        com.welrorel.protection.model.addErrorHandler<T> handler = new com.welrorel.protection.model.addErrorHandler<>(token);
        int k1 = stateB + 37;
        stateA = k1 % 128;
        if (k1 % 2 != 0) {
            try {
                int i = 78 / 0;
                return handler;
            } catch (Throwable e) {
                throw e;
            }
        }
        return handler;
    }

    /**
     * Each call draws a fresh nonce from random, so equal inputs give different outputs; the
     * parity of stateB + 7 picks the nonce size.
     */
    private byte[] encrypt(String input) {
        int k0 = stateB + 7;
        stateA = k0 % 128;
        byte[] bArr;
        if (k0 % 2 != 0) {
            byte[] nonce = new byte[79];
            this.random.nextBytes(nonce);
            bArr = pack(input.getBytes(TextEncoding.CHARSET), nonce);
        } else {
            // With this 24-byte nonce, pack writes the MAC starting at offset 24, ahead of the
            // ciphertext at 40.
            byte[] nonce = new byte[24];
            this.random.nextBytes(nonce);
            bArr = pack(input.getBytes(TextEncoding.CHARSET), nonce);
        }
        return bArr;
    }

    // Output: nonce at 0, MAC written at the nonce's length, ciphertext from offset 40.
    private static byte[] pack(byte[] data, byte[] iv) {
        // A new cipher is keyed on each call with the static key and this call's nonce, so no
        // cipher state carries between calls.
        KeystreamCipher cipher = new DefaultKeystreamCipher();
        cipher.init(new KeyWithNonce(new KeyBytes(key), iv));
        // Processed in place before the data; the cipher's output for these 32 zero bytes becomes
        // the MAC key.
        byte[] macKey = new byte[32];
        cipher.process(macKey, 32, macKey, 0);
        int nonceLength = iv.length;
        // Output is 40 bytes longer than data: 10 bytes of data give 50, with ciphertext at
        // 40..49.
        byte[] output = new byte[data.length + 40];
        int dataLength = data.length;
        int nonceLength2 = iv.length;
        cipher.process(data, dataLength, output, 40);
        MacEngine mac = new MacEngine();
        mac.init(new KeyBytes(macKey));
        int nonceLength3 = iv.length;
        // The MAC covers only the ciphertext, not the nonce, and doFinal writes it starting at
        // iv.length.
        mac.update(output, 40, data.length);
        mac.doFinal(output, iv.length);
        // The nonce is copied last into the first iv.length bytes, so a reader can take it from
        // the front.
        System.arraycopy(iv, 0, output, 0, iv.length);
        int k1 = stateB + 87;
        stateA = k1 % 128;
        int k2 = k1 % 2;
        return output;
    }

    // Decodes an obfuscated string (digraph substitution, then XOR) into result[0].
    private static void decodeString(byte offset, int length, String encoded, Object[] result) {
        // Any throwable, checked or not, leaves through sneakyThrow without being declared.
        try {
            char[] input = encoded != null ? encoded.toCharArray() : null;
            DecodeState state = new DecodeState();
            // With a non-null seedChars, each character is mapped through a reflected
            // int-to-Character method to build the alphabet that the pair cases index into.
            char[] alphabet = seedChars;
            if (alphabet != null) {
                int alphabetLength = alphabet.length;
                char[] decodedAlphabet = new char[alphabetLength];
                for (int index = 0; index < alphabetLength; index++) {
                    char c = alphabet[index];
                    char decodedChar;
                    try {
                        Object[] args = {(int) c};
                        // The method is looked up once and cached in ReflectionCache.methods under
                        // this key; later calls, and the grid-size lookup below, reuse it.
                        Object method = ReflectionCache.methods.get(-1263407184);
                        if (method == null) {
                            int classIndex = (ViewConfiguration.getScrollBarSize() >> 8) + 32;
                            int classOffset = 1961 - (ViewConfiguration.getTapTimeout() >> 16);
                            long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                            method = ((Class) ReflectionCache.loadClass(classIndex, classOffset,
                                    (char) ((currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1)
                                    + 31939))).getMethod("", int.class);
                            ReflectionCache.methods.put(-1263407184, method);
                        }
                        decodedChar = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        // Reflection wraps the callee's exception in InvocationTargetException, so
                        // rethrowing its cause surfaces the real error.
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    decodedAlphabet[index] = decodedChar;
                }
                alphabet = decodedAlphabet;
            }
            // The same method applied to seedChar gives the grid side length that turns rows and
            // columns into alphabet indexes.
            char c = seedChar;
            char gridSize;
            try {
                Object[] args = {(int) c};
                Object method = ReflectionCache.methods.get(-1263407184);
                if (method == null) {
                    long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                    method = ((Class) ReflectionCache.loadClass(33
                            - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1),
                            (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 1961,
                            (char) ((android.os.Process.myTid() >> 22) + 31940))).getMethod("", int.class);
                    ReflectionCache.methods.put(-1263407184, method);
                }
                gridSize = (Character) ((Method) method).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            char[] output = new char[length];
            int pairLength;
            // An odd length leaves one unpaired last character, which is only shifted down by
            // offset: length 43 pairs indexes 0..41 and shifts index 42.
            if (length % 2 != 0) {
                pairLength = length - 1;
                output[pairLength] = (char) (input[pairLength] - offset);
            } else {
                pairLength = length;
            }
            if (pairLength > 1) {
                int k0 = stepA + 119;
                stepB = k0 % 128;
                int k1 = k0 % 2;
                state.index = 0;
                // Input is taken two characters at a time; state carries the pair, and its index
                // moves by 2 at the end of each pass.
                while (state.index < pairLength) {
                    int k2 = stepB + 47;
                    stepA = k2 % 128;
                    int k3 = k2 % 2;
                    state.firstChar = input[state.index];
                    state.secondChar = input[state.index + 1];
                    // A pair of identical characters is only shifted down by offset and is not
                    // looked up in the alphabet.
                    if (state.firstChar == state.secondChar) {
                        output[state.index] = (char) (state.firstChar - offset);
                        output[state.index + 1] = (char) (state.secondChar - offset);
                    } else {
                        int column;
                        try {
                            // The reflected call gets state and gridSize and returns the first
                            // character's column; the cases below read row and column fields of
                            // state that nothing else here sets.
                            Object[] args = new Object[13];
                            args[12] = state;
                            args[11] = (int) gridSize;
                            args[10] = state;
                            args[9] = state;
                            args[8] = (int) gridSize;
                            args[7] = state;
                            args[6] = state;
                            args[5] = (int) gridSize;
                            args[4] = state;
                            args[3] = state;
                            args[2] = (int) gridSize;
                            args[1] = state;
                            args[0] = state;
                            Object method = ReflectionCache.methods.get(968207015);
                            if (method == null) {
                                method = ((Class) ReflectionCache.loadClass(46 - (android.os.Process.myTid() >> 22),
                                        1532 - (ViewConfiguration.getTapTimeout() >> 16),
                                        (char) View.getDefaultSize(0, 0)))
                                        .getMethod("", Object.class, Object.class, int.class, Object.class,
                                        Object.class, int.class, Object.class, Object.class, int.class, Object.class,
                                        Object.class, int.class, Object.class);
                                ReflectionCache.methods.put(968207015, method);
                            }
                            column = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        // Same column: a second reflected call gives the first alphabet index,
                        // while the second comes straight from secondRow * gridSize +
                        // secondColumn.
                        if (column == state.secondColumn) {
                            int k4 = stepA + 77;
                            stepB = k4 % 128;
                            int k5 = k4 % 2;
                            int firstIndex;
                            try {
                                Object[] args = new Object[11];
                                args[10] = state;
                                args[9] = (int) gridSize;
                                args[8] = state;
                                args[7] = (int) gridSize;
                                args[6] = (int) gridSize;
                                args[5] = state;
                                args[4] = state;
                                args[3] = (int) gridSize;
                                args[2] = (int) gridSize;
                                args[1] = state;
                                args[0] = state;
                                Object method = ReflectionCache.methods.get(-48603905);
                                if (method == null) {
                                    method = ((Class) ReflectionCache.loadClass(Color.alpha(0) + 19,
                                            (ViewConfiguration.getEdgeSlop() >> 16) + 1689,
                                            (char) TextUtils.indexOf("", "", 0, 0)))
                                            .getMethod("", Object.class, Object.class, int.class, int.class,
                                            Object.class, Object.class, int.class, int.class, Object.class, int.class,
                                            Object.class);
                                    ReflectionCache.methods.put(-48603905, method);
                                }
                                firstIndex = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                            int secondIndex = state.secondRow * gridSize + state.secondColumn;
                            output[state.index] = alphabet[firstIndex];
                            output[state.index + 1] = alphabet[secondIndex];
                        } else if (state.firstRow == state.secondRow) {
                            // Same row: both columns move one to the left with wrap-around; with
                            // gridSize 5, column 0 becomes (0 + 5 - 1) % 5 = 4 and column 3
                            // becomes 2.
                            state.firstColumn = (state.firstColumn + gridSize - 1) % gridSize;
                            state.secondColumn = (state.secondColumn + gridSize - 1) % gridSize;
                            int firstIndex = state.firstRow * gridSize + state.firstColumn;
                            int secondIndex = state.secondRow * gridSize + state.secondColumn;
                            output[state.index] = alphabet[firstIndex];
                            output[state.index + 1] = alphabet[secondIndex];
                        } else {
                            // Different row and column: each character keeps its own row and takes
                            // the other's column; with gridSize 5, rows 1 and 3 and columns 0 and
                            // 2 give indexes 7 and 15.
                            int firstIndex = state.firstRow * gridSize + state.secondColumn;
                            int secondIndex = state.secondRow * gridSize + state.firstColumn;
                            output[state.index] = alphabet[firstIndex];
                            output[state.index + 1] = alphabet[secondIndex];
                        }
                    }
                    state.index += 2;
                    int k6 = stepB + 75;
                    stepA = k6 % 128;
                    int k7 = k6 % 2;
                }
            }
            // Every output character, the offset-shifted ones included, is XORed with 0x359a
            // before the string is built.
            for (int i = 0; i < length; i++) {
                output[i] ^= 0x359a;
            }
            result[0] = new String(output);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Fills the inputs that decodeString reads; an empty seedChars array gives an empty alphabet.
     */
    static void initSeeds() {
        seedChars = new char[]{};
        seedChar = '\u3ead';
    }

    /**
     * Erasure makes the cast unchecked, so any Throwable is rethrown without a throws clause; the
     * RuntimeException return type lets callers write throw sneakyThrow(e).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }

}
