/*
 * Class loading runs initDecodeKey and then a privileged action whose run calls readProperty;
 * readProperty gathers five arguments, has decodeInto rebuild a property name into a one-slot
 * array and passes that name to System.getProperty. decodeInto works with three reflectively
 * loaded static methods, cached in ReflectionCache.methodCache, and the cipherBytes table.
 * toBytes, toStr and toChars depend only on their arguments, but like the other methods they step
 * static counters kept below 128 whose parity picks between branches.
 */
package app.tango.guard;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.AudioTrack;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;

// Latin-1 conversions between strings and byte arrays. The static initializer reads a
// system property whose name is decoded at runtime through reflectively loaded helpers.
public final class Latin1Strings {
    private static long decodeKey;
    private static int counterA;
    private static int counterB = 1;
    static {
        initDecodeKey();
        initialization: {
            try {
                // AccessController.doPrivileged runs the anonymous action's run on the current
                // thread and returns whatever run returns.
                String s = AccessController
                        .doPrivileged(
                                new PrivilegedAction<String>() {
                                    // flagA and flagB, and errorCounter and tokenCounter, are
                                    // counters kept below 128 by the modulo steps; their parity
                                    // picks branches inside the action.
                                    private static int flagA, flagB = 1, errorCounter, tokenCounter = 1;
                                    // Byte table that decodeInto reads both forward, mapping it
                                    // through y, and backward, one entry per decoded character.
                                    private static byte[] cipherBytes = {44, -63, 57, -47, 45, -45, 51, -55, 48, -121, 11, 53, -57, 63};
                                    private static short[] shortTable;
                                    // seedA goes to u together with base, seedC goes to u together
                                    // with index and also offsets table positions, and seedB goes
                                    // to w.
                                    private static int seedA = -1436012318;
                                    private static int seedB = 1122881408;
                                    private static int seedC = 1723889894;

                                    @Override
                                    public final String run() {
                                        // run only passes readProperty's result through; the
                                        // counters stepped around the call do not feed the lookup.
                                        int next = errorCounter + 105;
                                        tokenCounter = next % 128;
                                        int parity = next % 2;
                                        String property;
                                        try {
                                            property = readProperty();
                                        } catch (Throwable throwable) {
                                            // run may not declare checked exceptions, so any
                                            // Throwable from readProperty is sent through
                                            // rethrowUnchecked; the call itself throws, and the
                                            // throw keyword only satisfies the compiler.
                                            throw rethrowUnchecked(throwable);
                                        }
                                        int step = tokenCounter + 85;
                                        errorCounter = step % 128;
                                        if ((step % 2 != 0 ? 32 : 13) != 13) {
                                            try {
                                                int zero = 36 / 0;
                                                return property;
                                            } catch (Throwable e) {
                                                throw e;
                                            }
                                        } else {
                                            return property;
                                        }
                                    }

                                    private static String readProperty() throws Throwable {
                                        int next = errorCounter + 63;
                                        tokenCounter = next % 128;
                                        int parity = next % 2;
                                        // Each of the five decodeInto arguments is an Android
                                        // framework call result combined with a fixed offset;
                                        // their roles as salt, start index, step, base and mask
                                        // follow from decodeInto's parameters.
                                        int salt = View.combineMeasuredStates(0, 0) + 393871658;
                                        int index = android.os.Process.getGidForName("") + 861386717;
                                        short s = (short) (-1 - ImageFormat.getBitsPerPixel(0));
                                        int base = (ViewConfiguration.getJumpTapTimeout() >> 16) - 33;
                                        byte b = (byte) (android.os.Process.myPid() >> 22);
                                        Object[] dst = new Object[1];
                                        // dst is a one-slot array because decodeInto returns
                                        // nothing and writes the rebuilt string into its first
                                        // element.
                                        decodeInto(salt, index, s, base, b, dst);
                                        // The decoded name is interned and passed to
                                        // System.getProperty, which returns null when no such
                                        // property is set; that value is what run returns.
                                        String property = System.getProperty(((String) dst[0]).intern());
                                        int after = errorCounter + 101;
                                        tokenCounter = after % 128;
                                        if ((after % 2 == 0 ? 34 : 55) != 55) {
                                            try {
                                                ((Object) null).hashCode();
                                                return property;
                                            } catch (Throwable e) {
                                                throw e;
                                            }
                                        }

                                        return property;
                                    }

                                    // Decodes a string either through the reflective helpers or from the local tables
                                    private static void decodeInto(int salt, int index, short step, int base, byte mask, Object[] out) throws Throwable {
                                        // The state object carries index, offset, symbol and mark
                                        // between this method and the reflective w call, and the
                                        // loop below keeps updating it.
                                        DecodeState drawable = new DecodeState();
                                        StringBuilder builder = new StringBuilder();
                                        int decoded;
                                        boolean marker;
                                        try {
                                            Object[] args = new Object[2];
                                            args[1] = seedA;
                                            args[0] = base;
                                            // The Method is cached under a fixed int key, so only
                                            // the first call pays for ReflectionCache.loadClass
                                            // and getMethod; later calls, here and in the branches
                                            // below that share the key, reuse it.
                                            Object obj = ReflectionCache.methodCache
                                                    .get(1081544726);
                                            if (obj == null) {
                                                obj = ((Class) ReflectionCache.loadClass(
                                                        33 - (android.os.Process.myTid() >> 22),
                                                        2083 - (ViewConfiguration.getFadingEdgeLength() >> 16),
                                                        (char) ('\ufabd' + Color.green(0))))
                                                        .getMethod("u", int.class, int.class);
                                                ReflectionCache.methodCache
                                                        .put(1081544726, obj);
                                            }

                                            // u(base, seedA) returns either -1, which selects the
                                            // table path below for finding the count, or a value
                                            // used directly as the number of characters to decode.
                                            decoded = (Integer) ((Method) obj).invoke(null, args);
                                            marker = decoded == -1;
                                        } catch (Throwable throwable) {
                                            // Method.invoke wraps anything the target throws in
                                            // InvocationTargetException, so the cause is rethrown
                                            // to pass on the original error; a throwable with no
                                            // cause, such as a failed lookup, is rethrown as it
                                            // is.
                                            Throwable th = throwable.getCause();
                                            if (th != null) {
                                                throw th;
                                            }

                                            throw throwable;
                                        }

                                        boolean didDecrypt = marker;
                                        // On the -1 path, cipherBytes is first mapped byte by byte
                                        // through the reflective y into a new array, and then the
                                        // character count is taken from the tables.
                                        if (didDecrypt) {
                                            byte[] data = cipherBytes;
                                            if (data != null) {
                                                int length = data.length;
                                                byte[] tmp = new byte[length];

                                                // Every byte is passed to y(int), cached under its
                                                // own key, and the Byte it returns is stored at the
                                                // same position in tmp.
                                                for (int sel = 0; sel < length; sel++) {
                                                    int next = flagA + 39;
                                                    flagB = next % 128;
                                                    int parity = next % 2;
                                                    byte value = data[sel];
                                                    byte mapped;
                                                    try {
                                                        Object[] args = {(int) value};
                                                        Object obj = ReflectionCache.methodCache
                                                                .get(423323710);
                                                        if (obj == null) {
                                                            obj = ((Class) ReflectionCache
                                                                    .loadClass(Color.green(0) + 33,
                                                                            1204 - (KeyEvent.getMaxKeyCode() >> 16),
                                                                            (char) (23944 - (ViewConfiguration.getScrollBarFadeDuration() >> 16))))
                                                                    .getMethod("y", int.class);
                                                            ReflectionCache.methodCache
                                                                    .put(423323710, obj);
                                                        }

                                                        mapped = (Byte) ((Method) obj).invoke(null, args);
                                                    } catch (Throwable throwable) {
                                                        Throwable th = throwable.getCause();
                                                        if (th != null) {
                                                            throw th;
                                                        }

                                                        throw throwable;
                                                    }

                                                    tmp[sel] = mapped;
                                                }

                                                data = tmp;
                                            }

                                            // Both branches read a cipherBytes entry at the
                                            // position returned by u(index, seedC) and combine it
                                            // with fixed constants in different ways; the parity
                                            // of the flag counter picks the branch, and the low
                                            // byte of the outcome becomes the count.
                                            if (data != null) {
                                                int next = flagB + 61;
                                                flagA = next % 128;
                                                int value;
                                                if (next % 2 != 0) {
                                                    byte[] table = cipherBytes;
                                                    int seed = seedC;
                                                    int position;
                                                    try {
                                                        Object[] args = new Object[2];
                                                        args[1] = seed;
                                                        args[0] = index;
                                                        Object obj = ReflectionCache.methodCache
                                                                .get(1081544726);
                                                        if (obj == null) {
                                                            obj = ((Class) ReflectionCache
                                                                    .loadClass(33 - KeyEvent.getDeadChar(0, 0),
                                                                            (ViewConfiguration.getTouchSlop() >> 8) + 2083,
                                                                            (char) (64189 - View.MeasureSpec.getMode(0))))
                                                                    .getMethod("u", int.class, int.class);
                                                            ReflectionCache.methodCache
                                                                    .put(1081544726, obj);
                                                        }

                                                        position = (Integer) ((Method) obj).invoke(null, args);
                                                    } catch (Throwable throwable) {
                                                        Throwable th = throwable.getCause();
                                                        if (th != null) {
                                                            throw th;
                                                        }

                                                        throw throwable;
                                                    }

                                                    value = (byte) (int) (table[position] - 4819899932647895234L)
                                                            >> (int) (seedA / 4819899932647895234L);
                                                } else {
                                                    byte[] table = cipherBytes;
                                                    int seed = seedC;
                                                    int position;
                                                    try {
                                                        Object[] args = new Object[2];
                                                        args[1] = seed;
                                                        args[0] = index;
                                                        Object obj = ReflectionCache.methodCache
                                                                .get(1081544726);
                                                        if (obj == null) {
                                                            obj = ((Class) ReflectionCache
                                                                    .loadClass(33 - (ViewConfiguration.getScrollDefaultDelay() >> 16),
                                                                            2083 - (ViewConfiguration.getKeyRepeatDelay() >> 16),
                                                                            (char) (64189 - View.getDefaultSize(0, 0))))
                                                                    .getMethod("u", int.class, int.class);
                                                            ReflectionCache.methodCache
                                                                    .put(1081544726, obj);
                                                        }

                                                        position = (Integer) ((Method) obj).invoke(null, args);
                                                    } catch (Throwable throwable) {
                                                        Throwable th = throwable.getCause();
                                                        if (th != null) {
                                                            throw th;
                                                        }

                                                        throw throwable;
                                                    }

                                                    value = (byte) (int) (table[position] ^ 0x42e3b973aa6830c2L)
                                                            + (int) (seedA ^ 0x42e3b973aa6830c2L);
                                                }

                                                decoded = (byte) value;
                                            } else {
                                                decoded = (short) ((short) (int) (shortTable[index + (int) (seedC
                                                        ^ 0x42e3b973aa6830c2L)] ^ 0x42e3b973aa6830c2L)
                                                        + (int) (seedA ^ 0x42e3b973aa6830c2L));
                                            }
                                        }

                                        // A count of zero or less skips all character decoding and
                                        // leaves the builder empty.
                                        if (decoded > 0) {
                                            // The start position is index plus decoded minus 2
                                            // plus an offset derived from seedC, and one more on
                                            // the -1 path; characters are then read backward from
                                            // there.
                                            int mark = index + decoded - 2 + (int) (seedC
                                                    ^ 0x42e3b973aa6830c2L);
                                            int extra;
                                            if ((didDecrypt ? 65 : 94) != 94) {
                                                int next = flagA + 125;
                                                flagB = next % 128;
                                                if (next % 2 == 0) {}
                                                int following = flagB + 71;
                                                flagA = following % 128;
                                                int parity = following % 2;
                                                extra = 1;
                                            } else {
                                                extra = 0;
                                            }

                                            drawable.index = mark + extra;
                                            int seed = seedB;
                                            Object result;
                                            try {
                                                Object[] args = new Object[4];
                                                args[3] = builder;
                                                args[2] = seed;
                                                args[1] = salt;
                                                args[0] = drawable;
                                                Object obj = ReflectionCache.methodCache
                                                        .get(298613839);
                                                if (obj == null) {
                                                    float maxVolume = AudioTrack.getMaxVolume();
                                                    obj = ((Class) ReflectionCache
                                                            .loadClass((maxVolume > 0.0F ? 1
                                                                    : maxVolume == 0.0F ? 0 : -1) + 18,
                                                                    1807 - (ViewConfiguration.getMinimumFlingVelocity() >> 16),
                                                                    (char) TextUtils.getOffsetAfter("", 0)))
                                                            .getMethod("w",
                                                                    Object.class, int.class,
                                                                    int.class, Object.class);
                                                    ReflectionCache.methodCache
                                                            .put(298613839, obj);
                                                }

                                                // w receives the state object, salt, seedB and the
                                                // builder and returns a StringBuilder; whatever
                                                // drawable.symbol holds after the call becomes the
                                                // first character appended.
                                                result = ((Method) obj).invoke(null, args);
                                            } catch (Throwable throwable) {
                                                Throwable th = throwable.getCause();
                                                if (th != null) {
                                                    throw th;
                                                }

                                                throw throwable;
                                            }

                                            ((StringBuilder) result)
                                                    .append(drawable.symbol);
                                            // mark keeps the previous character because each
                                            // following character is built as an offset from it.
                                            drawable.mark = drawable.symbol;
                                            byte[] data = cipherBytes;
                                            if (data != null) {
                                                int next = flagA + 49;
                                                flagB = next % 128;
                                                int parity = next % 2;
                                                int length = data.length;
                                                byte[] tmp = new byte[length];
                                                int position = 0;
                                                while (position < length) {
                                                    int turn = flagB + 81;
                                                    flagA = turn % 128;
                                                    if (turn % 2 != 0) {
                                                        tmp[position] = (byte) (int) (data[position]
                                                                * 4819899932647895234L);
                                                        position += 0;
                                                        continue;
                                                    }
                                                    tmp[position] = (byte) (int) (data[position]
                                                            ^ 0x42e3b973aa6830c2L);
                                                    position++;
                                                }

                                                data = tmp;
                                            }

                                            // fromBytes picks the byte-table formula when a byte
                                            // table exists and the shortTable formula otherwise.
                                            int fromBytes = (data != null ? 1 : 0) != 0 ? 1 : 0;
                                            drawable.offset = 1;

                                            // Each further character is the previous character
                                            // plus the table entry at drawable.index, shifted by
                                            // step and xored with mask, and the index walks
                                            // downward. Because the character from w already
                                            // counts, a count of 3 runs this loop with offset 1
                                            // and 2 and yields three characters in total.
                                            while (drawable.offset < decoded) {
                                                if (fromBytes != 0) {
                                                    int turn = flagA + 21;
                                                    flagB = turn % 128;
                                                    int code;
                                                    if ((turn % 2 == 0 ? 0 : 1) != 0) {
                                                        byte item = (byte) (int) (cipherBytes[drawable.index--] ^ 0x42e3b973aa6830c2L);
                                                        code = drawable.mark + ((byte) (item + step) ^ mask);
                                                    } else {
                                                        byte[] table = cipherBytes;
                                                        int current = drawable.index;
                                                        drawable.index = current / 1;
                                                        byte item = (byte) (int) (table[current] | 0x42e3b973aa6830c2L);
                                                        code = drawable.mark * ((byte) (item - step) | mask);
                                                    }

                                                    drawable.symbol = (char) code;
                                                } else {
                                                    short item = (short) (int) (shortTable[drawable.index--]
                                                            ^ 0x42e3b973aa6830c2L);
                                                    drawable.symbol = (char) (drawable.mark + ((short) (item + step) ^ mask));
                                                }

                                                builder.append(drawable.symbol);
                                                drawable.mark = drawable.symbol;
                                                drawable.offset++;
                                                int turn = flagB + 95;
                                                flagA = turn % 128;
                                                int parity = turn % 2;
                                            }
                                        }

                                        // The builder's contents become out[0], which readProperty
                                        // passes on as the property name.
                                        out[0] = builder.toString();
                                    }
                                }
                        );
            } catch (Exception e) {
                // Any Exception from the lookup ends initialization through the labelled break
                // after two Android calls whose results are discarded; an Error is not caught and
                // would fail class initialization.
                try {
                    CdmaCellLocation.convertQuartSecToDecDegrees(0);
                } catch (Exception e1) {
                    ViewConfiguration.getKeyRepeatTimeout();
                }
                break initialization;
            }
            int i = counterA + 119;
            counterB = (i) % 128;
            if ((i % 2 == 0 ? 67 : 49) == 67) {
                try {
                    ((Object) null).hashCode();
                } catch (Throwable e) {
                    throw e;
                }
            }
        }

    }

    // Rethrows any throwable unchanged without declaring or wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        throw (T) throwable;
    }

    public static byte[] toBytes(String text) {
        int next = counterB + 43;
        counterA = next % 128;
        int parity = next % 2;
        int length = text.length();
        byte[] bytes = new byte[length];
        int index = 0;
        while ((index != length ? 94 : 18) != 18) {
            int step = counterA + 21;
            counterB = step % 128;
            if ((step % 2 == 0 ? 66 : 35) != 66) {
                // The cast keeps only the low 8 bits of the char, so 'é' (233) becomes byte -23
                // and any char above 255 loses its high bits.
                bytes[index] = (byte) text.charAt(index);
                index++;
                continue;
            }
            bytes[index] = (byte) text.charAt(index);
            index += 33;
        }
        return bytes;
    }

    public static String toStr(byte[] bytes) {
        // toChars widens every byte into a char of the same index, and the String is built
        // directly from that array.
        String text = new String(toChars(bytes));
        int next = counterB + 13;
        counterA = next % 128;
        int parity = next % 2;
        return text;
    }

    /**
     * Allocates one char per byte; the loop leaves through the first branch once index reaches
     * length, so an empty array returns at once.
     */
    private static char[] toChars(byte[] bytes) {
        int length = bytes.length;
        char[] chars = new char[length];
        int index = 0;

        while (true) {
            if ((index != length ? 87 : 58) != 87) {
                int next = counterB + 17;
                counterA = next % 128;
                if ((next % 2 != 0 ? 56 : 76) != 56) {
                    return chars;
                }
                try {
                    ((Object) null).hashCode();
                    return chars;
                } catch (Throwable e) {
                    throw e;
                }
            }

            // Masking with 0xff undoes sign extension, so byte -23 becomes char 233 rather than a
            // negative code.
            chars[index] = (char) (bytes[index] & 0xff);
            index++;
            int next = counterA + 55;
            counterB = next % 128;
            int parity = next % 2;
        }
    }

    static void initDecodeKey() {
        decodeKey = -8430812717477145135L;
    }
}
