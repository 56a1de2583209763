/*
 * An ordered list of JSON values kept in an ArrayList, which can be built from a Collection, from
 * a Java array or by parsing bracketed text from a JsonTokenizer. Values taken from collections
 * and arrays pass through JsonMap.wrap, and values given to add are checked with
 * JsonMap.testValidity first. writeTo serializes the list with JsonMap.writeValue and
 * JsonMap.indent, and toString builds the whole text through buildString. Every error message
 * comes from decrypt, which writes its text into a one-element array that the caller reads and
 * interns. The static counters are shared by all instances, are updated by most methods without
 * any locking, and hold none of the list's data.
 */
package app.tango.internal;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public final class JsonList implements Iterable<Object> {
    // Counters advanced by the string decoder's control flow
    private static int cipherIndex;
    private static int cipherOffset = 1;
    // Counters advanced by the instance methods' control flow
    private static int flowIndex = 1;
    private static int flowOffset;
    private static char[] cipherTable = {};
    private static boolean useCharKey = true;
    private static boolean useByteKey = true;
    private static int cipherKey = 446087443;
    /**
     * Elements in insertion order; JSON null entries are stored as JsonMap.NULL, not as Java null.
     */
    private final ArrayList<Object> values;

    public JsonList() {
        values = new ArrayList<>();
    }

    public JsonList(Collection<?> collection) {
        // A null collection gives an empty list rather than an exception.
        if (collection == null) {
            values = new ArrayList<>();
        } else {
            // Presizing to the collection's size avoids regrowth while each element is wrapped and
            // appended.
            values = new ArrayList<>(collection.size());
            Iterator<?> iterator = collection.iterator();

            while (iterator.hasNext()) {
                Object item = iterator.next();
                values.add(JsonMap.wrap(item));
            }

        }
    }

    public JsonList(Object array) {
        this();
        // A null argument throws NullPointerException here, before any check runs.
        boolean isArray = array.getClass().isArray();
        int index = 0;
        if (isArray) {
            int length = Array.getLength(array);
            // Elements are read reflectively with Array.get, so primitive arrays work too: each
            // element is boxed, wrapped and then appended through add.
            values.ensureCapacity(length);

            for (; index < length; index++) {
                this.add(JsonMap.wrap(Array.get(array, index)));
            }
            return;
        }
        // Any argument that is not an array ends in a JsonException, with the offset given to
        // decrypt being 126 plus the sign of AudioTrack.getMaxVolume(), so 125, 126 or 127.
        float maxVolume = AudioTrack.getMaxVolume();
        int offset = (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 126;
        Object[] output = new Object[1];
        decrypt(null, null, offset, "", output);
        String message = ((String) output[0]).intern();
        throw new JsonException(message);
    }

    public JsonList(JsonTokenizer tokenizer) {
        this();
        // The text must open with '['; anything else is a syntax error reported through the
        // tokenizer.
        if (tokenizer.nextClean() != '[') {
            int offset = TextUtils.indexOf("", '0') + 128;
            Object[] output = new Object[1];
            decrypt(null, null, offset, "", output);
            throw tokenizer.syntaxError(((String) output[0]).intern());
        }
        char token = tokenizer.nextClean();
        // A '\0' from nextClean marks the end of the input, so "[" with nothing after it is
        // rejected.
        if (token == '\0') {
            float complexToFloat = TypedValue.complexToFloat(0);
            int offset = (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 127;
            Object[] output = new Object[1];
            decrypt(null, null, offset, "", output);
            throw tokenizer.syntaxError(((String) output[0]).intern());
        }
        // An immediate ']' leaves the list empty; otherwise the character is pushed back so the
        // loop can read the first element.
        if (token != ']') {
            tokenizer.back();

            while (true) {
                // A ',' where an element should be stands for a missing element and is stored as
                // JsonMap.NULL; for example "[1,,2]" is read as 1, NULL, 2.
                if (tokenizer.nextClean() == ',') {
                    tokenizer.back();
                    values.add(JsonMap.NULL);
                } else {
                    tokenizer.back();
                    values.add(tokenizer.nextValue());
                }

                // After each element only ',' or ']' may follow; reaching the end of input leaves
                // the loop and reports a syntax error below.
                char separator = tokenizer.nextClean();
                if (separator == '\0') {
                    break;
                }

                if (separator != ',') {
                    if (separator != ']') {
                        int offset = Color.argb(0, 0, 0, 0) + 127;
                        Object[] output = new Object[1];
                        decrypt(null, null, offset, "", output);
                        throw tokenizer.syntaxError(((String) output[0]).intern());
                    }
                    return;
                }

                // After a comma a closing ']' ends the list, so a trailing comma is accepted:
                // "[1,]" gives a one-element list.
                char next = tokenizer.nextClean();
                if (next == '\0') {
                    int offset = 126 - TextUtils.indexOf("", '0', 0, 0);
                    Object[] output = new Object[1];
                    decrypt(null, null, offset, "", output);
                    throw tokenizer.syntaxError(((String) output[0]).intern());
                }

                if (next == ']') {
                    return;
                }

                // Any other character begins the next element, so it is pushed back for nextValue
                // or the missing-element check.
                tokenizer.back();
            }

            int offset = 127 - (ViewConfiguration.getWindowTouchSlop() >> 8);
            Object[] output = new Object[1];
            decrypt(null, null, offset, "", output);
            throw tokenizer.syntaxError(((String) output[0]).intern());
        }
    }

    /**
     * Writes the whole list with no indentation into a StringWriter and returns its text.
     */
    private String buildString() {
        StringWriter writer = new StringWriter();
        StringBuffer buffer = writer.getBuffer();
        // Holding the StringWriter's own buffer lock keeps the writes made by writeTo under one
        // lock.
        synchronized (buffer) {
            return this.writeTo(writer, 0, 0).toString();
        }
    }

    // Decodes an obfuscated string and stores it in output[0]
    private static void decrypt(String key, int[] shifts, int offset, String payload, Object[] output) {
        // The message is assembled from cipherTable, cipherKey, offset and either payload bytes,
        // key characters or the shifts array, depending on the useByteKey and useCharKey flags.
        try {
            Object payloadData = payload;
            int step = cipherOffset + 21;
            cipherIndex = step % 128;
            if (step % 2 != 0) {
                ((Object) null).hashCode();
                if (payload != null) {
                    payloadData = payload.getBytes("");
                }
            } else if (payload != null) {
                payloadData = payload.getBytes("");
            }

            byte[] payloadBytes = (byte[]) payloadData;
            char[] keyChars;
            if (key == null) {
                keyChars = null;
            } else {
                int keyStep = cipherOffset + 41;
                cipherIndex = keyStep % 128;
                int keyParity = keyStep % 2;
                keyChars = key.toCharArray();
            }

            CipherState state = new CipherState();
            char[] table = cipherTable;
            // Each table character is first mapped through a reflectively loaded static method
            // taking an int, giving a new table used for all lookups below.
            if (table != null) {
                int length = table.length;
                char[] mapped = new char[length];
                int tableStep = cipherIndex + 3;
                cipherOffset = tableStep % 128;
                int tableParity = tableStep % 2;
                int index = 0;

                while (index < length) {
                    int charStep = cipherOffset + 77;
                    cipherIndex = charStep % 128;
                    if (charStep % 2 != 0) {
                        char original = table[index];
                        char converted;
                        try {
                            Object[] args = {(int) original};
                            // The Method is looked up once and cached in ReflectionCache.methods
                            // under a fixed key, so later calls reuse it.
                            Object method = ReflectionCache.methods.get(-1476249362);
                            if (method == null) {
                                int nameLength = TextUtils.getTrimmedLength("") + 20;
                                long elapsedRealtime = SystemClock.elapsedRealtime();
                                method = ((Class) ReflectionCache.loadClass(nameLength,
                                        1847 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1),
                                        (char) (13607 - TextUtils.lastIndexOf("", '0', 0, 0))))
                                        .getMethod("", int.class);
                                ReflectionCache.methods.put(-1476249362, method);
                            }
                            converted = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            // Reflection wraps failures from the target method, so the underlying
                            // cause is rethrown when there is one.
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        mapped[index] = converted;
                        // This branch leaves the index where it is
                        continue;
                    }

                    char original = table[index];
                    char converted;
                    try {
                        Object[] args = {(int) original};
                        Object method = ReflectionCache.methods.get(-1476249362);
                        if (method == null) {
                            float maxVolume = AudioTrack.getMaxVolume();
                            method = ((Class) ReflectionCache.loadClass(21
                                    - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1),
                                    (ViewConfiguration.getKeyRepeatDelay() >> 16) + 1846,
                                    (char) ((ViewConfiguration.getWindowTouchSlop() >> 8) + 13608)))
                                    .getMethod("", int.class);
                            ReflectionCache.methods.put(-1476249362, method);
                        }
                        converted = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    mapped[index] = converted;
                    index++;
                }

                table = mapped;
            }

            // A second reflected method turns cipherKey into the integer subtracted from every
            // output character.
            int seed = cipherKey;
            int keyValue;
            try {
                Object[] args = {seed};
                Object method = ReflectionCache.methods.get(-1927004317);
                if (method == null) {
                    long timeout = ViewConfiguration.getGlobalActionKeyTimeout();
                    method = ((Class) ReflectionCache.loadClass(35
                            - (timeout < 0L ? -1 : timeout == 0L ? 0 : 1),
                            1927 - TextUtils.getTrimmedLength(""), (char) (-1 - TextUtils.indexOf("", '0'))))
                            .getMethod("", int.class);
                    ReflectionCache.methods.put(-1927004317, method);
                }
                keyValue = (Integer) ((Method) method).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }

            // The payload bytes are read from last to first, each indexing the mapped table after
            // adding offset; a third reflected method is relied on to move state.position forward.
            if (useByteKey) {
                state.length = payloadBytes.length;
                char[] result = new char[state.length];
                state.position = 0;
                // The reflected method advances the state's position
                while (state.position < state.length) {
                    result[state.position] = (char) (table[payloadBytes[state.length - 1 - state.position] + offset] - keyValue);
                    try {
                        Object[] args = {state, state};
                        Object method = ReflectionCache.methods.get(1659753193);
                        if (method == null) {
                            method = ((Class) ReflectionCache.loadClass(ExpandableListView.getPackedPositionGroup(0L)
                                    + 36, View.combineMeasuredStates(0, 0) + 2231,
                                    (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24)))
                                    .getMethod("", Object.class, Object.class);
                            ReflectionCache.methods.put(1659753193, method);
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
                output[0] = new String(result);
                return;
            }

            // Here the key characters, read from last to first, index the table after subtracting
            // offset.
            if (useCharKey) {
                int charStep = cipherOffset + 101;
                cipherIndex = charStep % 128;
                char[] result;
                if (charStep % 2 != 0) {
                    state.length = keyChars.length;
                    result = new char[state.length];
                    state.position = 1;
                } else {
                    state.length = keyChars.length;
                    result = new char[state.length];
                    state.position = 0;
                }
                while (state.position < state.length) {
                    int loopStep = cipherOffset + 103;
                    cipherIndex = loopStep % 128;
                    int loopParity = loopStep % 2;
                    result[state.position] = (char) (table[keyChars[state.length - 1 - state.position] - offset] - keyValue);
                    try {
                        Object[] args = {state, state};
                        Object method = ReflectionCache.methods.get(1659753193);
                        if (method == null) {
                            method = ((Class) ReflectionCache.loadClass((ViewConfiguration.getTapTimeout() >> 16)
                                    + 36, TextUtils.getOffsetBefore("", 0) + 2231, (char) TextUtils.indexOf("", "", 0)))
                                    .getMethod("", Object.class, Object.class);
                            ReflectionCache.methods.put(1659753193, method);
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
                output[0] = new String(result);
                return;
            }

            // When neither flag is set, the shifts array is read backwards in the same way and the
            // position is advanced directly.
            state.length = shifts.length;
            char[] result = new char[state.length];
            state.position = 0;
            while (state.position < state.length) {
                int loopStep = cipherOffset + 93;
                cipherIndex = loopStep % 128;
                int loopParity = loopStep % 2;
                result[state.position] = (char) (table[shifts[state.length - 1 - state.position] - offset] - keyValue);
                state.position++;
            }
            output[0] = new String(result);
        } catch (Throwable thrown) {
            // Any Throwable, checked ones included, leaves through rethrowUnchecked without being
            // wrapped.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Returns this so calls can be chained; the value is checked by JsonMap.testValidity before it
     * is appended.
     */
    public final JsonList add(Object value) {
        int step = flowIndex + 57;
        flowOffset = step % 128;
        if (step % 2 != 0) {
            JsonMap.testValidity(value);
            values.add(value);
            int trap = 70 / 0;
        } else {
            JsonMap.testValidity(value);
            values.add(value);
        }

        return this;
    }

    /**
     * Returns the number of stored elements, which is what writeTo iterates over.
     */
    private int size() {
        int step = flowOffset + 33;
        flowIndex = step % 128;
        int parity = step % 2;
        int size = values.size();
        int next = flowIndex + 7;
        flowOffset = next % 128;
        int nextParity = next % 2;
        return size;
    }

    /**
     * The iterator walks the backing list itself, so removing through it changes this list.
     */
    @Override
    public final Iterator<Object> iterator() {
        int step = flowOffset + 83;
        flowIndex = step % 128;
        Iterator<Object> iterator;
        if (step % 2 != 0) {
            iterator = values.iterator();
        } else {
            iterator = values.iterator();
            int trap = 86 / 0;
        }

        int next = flowIndex + 125;
        flowOffset = next % 128;
        int parity = next % 2;
        return iterator;
    }

    @Override
    public final String toString() {
        int step = flowOffset + 97;
        flowIndex = step % 128;
        int parity = step % 2;

        String text;
        try {
            text = buildString();
        } catch (Exception e) {
            // Any Exception while building the text makes toString return null instead of
            // throwing.
            return null;
        }

        int next = flowOffset + 41;
        flowIndex = next % 128;
        if (next % 2 != 0) {
            return text;
        }

        int trap = 35 / 0;
        return text;
    }

    /**
     * Writes the list as JSON to the given writer and returns that same writer; indentFactor is
     * the indentation added for each nesting level and indent is the current level's indentation.
     */
    public final Writer writeTo(Writer writer, int indentFactor, int indent) {
        int step = flowOffset + 91;
        flowIndex = step % 128;
        int parity = step % 2;

        try {
            int length;
            boolean single;
            if (parity == 0) {
                length = this.size();
                writer.write(127);
                single = length == 0;
            } else {
                length = size();
                writer.write(91);
                single = length == 1;
            }

            // A single element is written inline with no newline or indentation, and a failure
            // there is wrapped in a JsonException that keeps the cause.
            if (single) {
                try {
                    JsonMap.writeValue(writer, values.get(0), indentFactor, indent);
                } catch (Exception cause) {
                    int offset = Color.blue(0) + 127;
                    Object[] output = new Object[1];
                    decrypt(null, null, offset, "", output);
                    String message = ((String) output[0]).intern();
                    throw new JsonException(message, cause);
                }
            } else if (length != 0) {
                // Elements of a longer list are indented one level deeper than the brackets.
                int newIndent = indentFactor + indent;
                boolean needsComma = false;

                // For example, with indentFactor 2 and indent 0 the list [1,2] is written as '[',
                // newline, JsonMap.indent to 2, '1', ',', newline, JsonMap.indent to 2, '2',
                // newline, JsonMap.indent to 0, ']'.
                for (int index = 0; index < length; index++) {
                    if (needsComma) {
                        writer.write(44);
                    }

                    // Newlines are written only when indentFactor is positive, so a factor of 0
                    // gives compact output.
                    if (indentFactor > 0) {
                        int lineStep = flowOffset + 3;
                        flowIndex = lineStep % 128;
                        int lineParity = lineStep % 2;
                        writer.write(10);
                    }

                    JsonMap.indent(writer, newIndent);
                    try {
                        JsonMap.writeValue(writer, values.get(index), indentFactor, newIndent);
                    } catch (Exception cause) {
                        StringBuilder builder = new StringBuilder();
                        int offset = KeyEvent.keyCodeFromString("") + 127;
                        Object[] output = new Object[1];
                        decrypt(null, null, offset, "", output);
                        // The index of the element that failed is appended to the message, and the
                        // original exception is kept as the cause.
                        String message = builder.append(((String) output[0]).intern()).append(index).toString();
                        throw new JsonException(message, cause);
                    }

                    int itemStep = flowOffset + 81;
                    flowIndex = itemStep % 128;
                    int itemParity = itemStep % 2;
                    needsComma = true;
                }

                if (indentFactor > 0) {
                    writer.write(10);
                }

                // The closing bracket goes back to the caller's indentation.
                JsonMap.indent(writer, indent);
            }

            writer.write(93);
            return writer;
        } catch (IOException e) {
            // I/O failures from the writer surface as an unchecked JsonException.
            throw new JsonException(e);
        }
    }

    /**
     * The unchecked cast to the inferred type parameter lets a checked Throwable be thrown without
     * being declared; the RuntimeException return type lets callers write throw in front of the
     * call.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
