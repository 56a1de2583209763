/*
 * Produces interned string keys and adds them, with values taken from model objects, to a
 * RequestBuilder. decodeString takes a slice of the static charTable and can pass each table char,
 * and then each char at key positions, through methods looked up by reflection and kept in
 * ReflectionCache.methodCache. It then rotates, reverses and shifts the slice before storing the
 * String in out[0]. buildRequest and addAccept each decode one name and pair it with a value from
 * their model, and access$4600 forwards to addAccept. The static counters are advanced on most
 * paths as side state alongside this work.
 */
package app.tango.protection;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;

public final class RequestFactory {
    /**
     * Source characters for decodeString; the static initializer sets it to an empty array, and
     * decodeString reads it on each call without assigning it.
     */
    private static char[] charTable;
    /**
     * Advanced only inside decodeString, where each update stores the other counter plus a
     * constant, modulo 128.
     */
    private static int sequenceA;
    private static int sequenceB;
    /**
     * Updated by buildRequest, addAccept and access$4600, each storing the other counter plus a
     * constant modulo 128.
     */
    static int stateIndex;
    static int stateCounter;

    static {
        sequenceA = 0;
        sequenceB = 1;
        stateIndex = 1;
        stateCounter = 0;
        charTable = new char[]{};
    }

    // Builds a string from the character table using the offset, length, shift and rotation in params.
    private static void decodeString(boolean reverse, String key, int[] params, Object[] out) {
        // Every Throwable from the steps below, checked or not, reaches the catch at the end and
        // is passed on unchanged through rethrow.
        try {
            // The key becomes one byte per char under ISO-8859-1; a null key leaves keyBytes null
            // and skips the per-character key stage.
            byte[] keyBytes = (byte[]) (key != null ? key.getBytes("ISO-8859-1") : key);
            IndexHolder index = new IndexHolder();
            // params must hold at least four ints, in this order: slice start, slice length,
            // subtraction shift and left rotation.
            int offset = params[0];
            int count = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] table = charTable;
            // When charTable is non-null, every table char is first mapped through a reflected
            // one-int method into a new array; the mapping is redone on each call because the
            // mapped array is never stored back.
            if ((table != null ? 53 : 12) == 53) {
                int length = table.length;
                char[] mapped = new char[length];
                for (int i4 = 0; (i4 < length ? 1 : 0) != 0; i4++) {
                    int i5 = sequenceA + 29;
                    sequenceB = i5 % 128;
                    int i6 = i5 % 2;
                    char c = table[i4];
                    char charValue;
                    try {
                        Object[] args = {(int) c};
                        // Methods are cached by an int key, so the class load and getMethod lookup
                        // happen only when the key is absent.
                        Object method = ReflectionCache.methodCache.get(76239099);
                        if (method == null) {
                            method = ((Class) ReflectionCache.loadClass(18 - TextUtils.indexOf("", '0', 0),
                                    TextUtils.indexOf("", '0') + 1652, (char) (8182 - Color.argb(0, 0, 0, 0))))
                                    .getMethod("", int.class);
                            ReflectionCache.methodCache.put(76239099, method);
                        }
                        charValue = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    mapped[i4] = charValue;
                }
                table = mapped;
            }
            // The slice needs offset + count to be within the table length, or arraycopy throws
            // IndexOutOfBoundsException; a count of zero gives an empty result.
            char[] result = new char[count];
            System.arraycopy(table, offset, result, 0, count);
            // With a key, each output char is computed from the current slice char and the output
            // char produced just before it, starting from '\0'.
            if ((keyBytes != null ? 0 : 1) == 0) {
                char[] buffer = new char[count];
                index.value = 0;
                int i4 = sequenceB + 57;
                sequenceA = i4 % 128;
                int i5 = i4 % 2;
                char previous = '\0';
                while (index.value < count) {
                    // A key byte other than 1 selects the method cached under one key, and a byte
                    // of 1 selects the method cached under another; keyBytes must be at least
                    // count long for this indexing.
                    if ((keyBytes[index.value] == 1 ? 39 : 2) != 39) {
                        int position = index.value;
                        char current = result[index.value];
                        char charValue;
                        try {
                            Object[] args = new Object[2];
                            args[1] = (int) previous;
                            args[0] = (int) current;
                            Object method = ReflectionCache.methodCache.get(-1999664948);
                            if (method == null) {
                                method = ((Class) ReflectionCache.loadClass(48 - TextUtils.indexOf("", ""),
                                        2035 - Gravity.getAbsoluteGravity(0, 0),
                                        (char) (TextUtils.indexOf("", '0', 0) + 1)))
                                        .getMethod("", int.class, int.class);
                                ReflectionCache.methodCache.put(-1999664948, method);
                            }
                            charValue = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        buffer[position] = charValue;
                    } else {
                        // sequenceB becomes sequenceA + 111 modulo 128, and its parity chooses
                        // between two paths that load and invoke the same cached method.
                        int i6 = sequenceA + 111;
                        sequenceB = i6 % 128;
                        if ((i6 % 2 == 0 ? 0 : 1) != 0) {
                            int position = index.value;
                            char current = result[index.value];
                            char charValue;
                            try {
                                Object[] args = new Object[2];
                                args[1] = (int) previous;
                                args[0] = (int) current;
                                Object method = ReflectionCache.methodCache.get(76805615);
                                if (method == null) {
                                    method = ((Class) ReflectionCache.loadClass(TextUtils.indexOf("", '0', 0, 0)
                                            + 20, 1423 - Color.red(0),
                                            (char) ((ViewConfiguration.getKeyRepeatTimeout() >> 16) + 7168)))
                                            .getMethod("", int.class, int.class);
                                    ReflectionCache.methodCache.put(76805615, method);
                                }
                                charValue = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                            buffer[position] = charValue;
                        } else {
                            int position = index.value;
                            char current = result[index.value];
                            char charValue;
                            try {
                                Object[] args = new Object[2];
                                args[1] = (int) previous;
                                args[0] = (int) current;
                                Object method = ReflectionCache.methodCache.get(76805615);
                                if (method == null) {
                                    int i7 = TextUtils.indexOf("", "", 0) + 19;
                                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                    method = ((Class) ReflectionCache.loadClass(i7,
                                            (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)
                                            + 1422, (char) ((ViewConfiguration.getKeyRepeatDelay() >> 16) + 7168)))
                                            .getMethod("", int.class, int.class);
                                    ReflectionCache.methodCache.put(76805615, method);
                                }
                                charValue = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                            buffer[position] = charValue;
                            try {
                                ((Object) null).hashCode();
                            } catch (Throwable e) {
                                throw e;
                            }
                        }
                    }
                    // The char just written becomes the second argument for the next position,
                    // chaining each output char to the one before it.
                    previous = buffer[index.value];
                    // index.value is not incremented here; the loop ends only once this reflected
                    // call, given the holder twice, moves index.value to count.
                    try {
                        Object[] args = new Object[2];
                        args[1] = index;
                        args[0] = index;
                        Object method = ReflectionCache.methodCache.get(-5180952);
                        if (method == null) {
                            method = ((Class) ReflectionCache.loadClass(TextUtils.indexOf("", "", 0) + 34,
                                    1442 - TextUtils.getCapsMode("", 0, 0),
                                    (char) (ViewConfiguration.getScrollDefaultDelay() >> 16)))
                                    .getMethod("", Object.class, Object.class);
                            ReflectionCache.methodCache.put(-5180952, method);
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
                result = buffer;
            }
            // Rotates left by rotation places, which must not exceed count: for ABCDE with
            // rotation 2, the first two chars move to the end, giving CDEAB.
            if (rotation > 0) {
                char[] buffer = new char[count];
                System.arraycopy(result, 0, buffer, 0, count);
                int i4 = count - rotation;
                System.arraycopy(buffer, 0, result, i4, rotation);
                System.arraycopy(buffer, rotation, result, 0, i4);
                int i5 = sequenceA + 7;
                sequenceB = i5 % 128;
                int i6 = i5 % 2;
            }
            // Reverses the buffer end to end, so CDEAB becomes BAEDC.
            if (reverse) {
                char[] buffer = new char[count];
                int i4 = 0;
                while (true) {
                    index.value = i4;
                    if (index.value >= count) {
                        break;
                    }
                    buffer[index.value] = result[count - index.value - 1];
                    i4 = index.value + 1;
                }
                result = buffer;
            }
            // A positive shift is subtracted from every char, so 'd' with shift 3 becomes 'a'; a
            // zero or negative shift leaves the text unchanged.
            if ((shift > 0 ? 0 : 1) == 0) {
                int i4 = 0;
                while (true) {
                    index.value = i4;
                    if (index.value >= count) {
                        break;
                    }
                    result[index.value] = (char) (result[index.value] - params[2]);
                    i4 = index.value + 1;
                }
            }
            out[0] = new String(result);
        } catch (Throwable thrown) {
            // rethrow itself does the throwing; writing throw in front only gives the statement a
            // form Java accepts as an exit.
            throw rethrow(thrown);
        }
    }

    public static Request buildRequest(com.welrorel.protection.model.removeErrorHandler handler, com.welrorel.protection.model.lambda$protection$2 model) {
        RequestBuilder builder = RequestBuilder.newBuilder();
        int[] params = {};
        Object[] out = new Object[1];
        // Decoding with reverse set and no key means only the slice, rotation, reversal and shift
        // steps apply.
        decodeString(true, null, params, out);
        // The interned name is paired with the handler's ErrorHandler value, and the builder
        // returned by with is the one used from here on.
        RequestBuilder configured = builder.with(((String) out[0]).intern(), handler.ErrorHandler);
        // The model receives the configured builder wrapped in a RequestBuilderCallback before
        // build is called on it.
        model.Protection.protection(new RequestBuilderCallback(configured));
        Request request = configured.build();
        // stateCounter becomes stateIndex + 109 modulo 128, so stateIndex 1 gives 110.
        int i10 = stateIndex + 109;
        stateCounter = i10 % 128;
        int i11 = i10 % 2;
        return request;
    }

    static void addAccept(RequestBuilder builder, com.welrorel.protection.model.accept acceptModel) {
        // stateCounter becomes stateIndex + 117 modulo 128 before decoding.
        int i10 = stateIndex + 117;
        stateCounter = i10 % 128;
        int i11 = i10 % 2;
        int[] params = {};
        Object[] out = new Object[1];
        // Decodes without reversal and with an empty key string.
        decodeString(false, "", params, out);
        // Adds the interned name with the accept model's protection value to the builder passed
        // in.
        builder.with(((String) out[0]).intern(), acceptModel.protection);
        // Then stateIndex becomes stateCounter + 81 modulo 128.
        int i12 = stateCounter + 81;
        stateIndex = i12 % 128;
        int i13 = i12 % 2;
    }

    static void access$4600(RequestBuilder builder, com.welrorel.protection.model.accept acceptModel) {
        // The parity of stateCounter + 57, which is also stored into stateIndex, is captured
        // before delegating to addAccept.
        int i = stateCounter + 57;
        stateIndex = i % 128;
        int i1 = i % 2 == 0 ? 1 : 0;
        addAccept(builder, acceptModel);
        if (i1 != 0) {
            try {
                int i2 = 89 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * An unchecked cast to the type variable lets any Throwable, checked or not, leave a method
     * that declares only T; the RuntimeException return type lets callers write throw rethrow(x)
     * as an exit.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
