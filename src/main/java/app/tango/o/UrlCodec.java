/*
 * Converts between URL query strings and key/value maps, and rebuilds URLs from their parts.
 * splitQuery splits a raw query on a separator string and hands the pieces, with
 * PairParser.INSTANCE, to the error-handler helpers. parsePair turns one piece into a URL-decoded
 * entry. buildUrl merges a URI's existing query with a caller's map, encodes each entry through
 * EntryEncoder, joins them and reassembles scheme, authority, path, query and fragment. appendPath
 * swaps a URL's path while keeping its query. Every literal separator or prefix is rebuilt at run
 * time by decryptInto from the static tables and key fields, and most methods also step the shared
 * cursor and counter fields modulo 128.
 */
package app.tango.o;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.welrorel.protection.functional.addErrorHandler;
import com.welrorel.protection.functional.createDefaultErrorHandlerMap;
import com.welrorel.protection.functional.isSubclassErrorHandlingOn;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

/**
 * Static-only helper whose state is the mutable counters and the tables and keys that decryptInto
 * reads. Callers reach the package-level helpers through the access$ forwarders at the end.
 */
public final class UrlCodec {
    /**
     * Pair of rolling counters that only decryptInto updates, each kept in 0..127 by the modulo.
     */
    private static int stepA = 0;
    private static int stepB = 1;
    /**
     * Rolling counters shared by all the public and package methods. Each call stores a new value
     * modulo 128, so concurrent callers interleave their updates.
     */
    static int cursor = 0;
    static int counter = 1;
    /**
     * Source table read backwards by decryptInto. Each entry is XORed with the long constant and
     * truncated to a byte before use.
     */
    private static byte[] byteTable = {-62, 55, -62, -62, -62, -62};
    /**
     * Alternative short source, used by decryptInto only when byteTable is null.
     */
    private static short[] shortTable;
    /**
     * Seeds mixed into decryptInto: keyA feeds the length lookup, keyB the reflective "w" call,
     * and keyC the table index. All three are also XORed with the same long constant.
     */
    private static int keyA = -1436012411;
    private static int keyB = -508948470;
    private static int keyC = -1721755439;

    /**
     * Splits one query piece on a run-time separator. Exactly two parts are each URL-decoded with
     * TextEncoding.CHARSET and wrapped as one entry; any other count falls back to the getToken()
     * result.
     */
    static Iterable parsePair(String str) {
        int step = cursor + 79;
        counter = step % 128;
        int parity = step % 2;
        // The five arguments are fixed constants offset by platform calls, and together they
        // select which string decryptInto rebuilds. Changing any of them changes the separator.
        int key = -1271013515 - View.combineMeasuredStates(0, 0);
        int start = (KeyEvent.getMaxKeyCode() >> 16) - 856172561;
        short delta = (short) ((byte) KeyEvent.getModifierMetaStateMask() + 1);
        int lengthKey = -70 - (android.os.Process.myPid() >> 22);
        byte mask = (byte) (android.os.Process.myTid() >> 22);
        Object[] decoded = new Object[1];
        decryptInto(key, start, delta, lengthKey, mask, decoded);
        // String.split treats the rebuilt separator as a regular expression and drops trailing
        // empty strings. A piece that ends with the separator therefore yields one part and takes
        // the fallback path.
        String[] split = str.split(((String) decoded[0]).intern());
        if ((split.length == 2 ? 0 : 1) == 0) {
            try {
                // URLDecoder form decoding turns '+' into a space and %XX sequences into bytes in
                // the charset, so "a+b" decodes to "a b".
                return isSubclassErrorHandlingOn.Protection(MapSupport.entryOf(URLDecoder.decode(split[0], TextEncoding.CHARSET.name()),
                        URLDecoder.decode(split[1], TextEncoding.CHARSET.name())));
            } catch (UnsupportedEncodingException e) {
                // falls through to the default result below
            }
        }
        // Also reached when the charset name is rejected by URLDecoder, because that exception is
        // swallowed above.
        isSubclassErrorHandlingOn empty = isSubclassErrorHandlingOn.getToken();
        int next = cursor + 11;
        counter = next % 128;
        if ((next % 2 == 0 ? 0 : 1) != 1) {
            try {
                int unused = 12 / 0;
                return empty;
            } catch (Throwable e) {
                throw e;
            }
        }
        return empty;
    }

    /**
     * Produces "key=value" with both sides form-encoded in TextEncoding.CHARSET. For example, key
     * "a b" and value "c&d" give "a+b=c%26d", so the separators inside values cannot be confused
     * with the join delimiter.
     */
    static CharSequence encodeEntry(Map.Entry<String, String> entry) {
        String encoded;
        try {
            encoded = new StringBuilder().append(URLEncoder.encode(entry.getKey(), TextEncoding.CHARSET.name()))
                    .append('=').append(URLEncoder.encode(entry.getValue(), TextEncoding.CHARSET.name()))
                    .toString();
        } catch (UnsupportedEncodingException e) {
            // URLEncoder's checked exception is wrapped so the method can be used as a plain
            // mapping function.
            throw new RuntimeException(e);
        }
        int step = counter + 121;
        cursor = step % 128;
        if ((step % 2 != 0 ? 83 : 68) != 83) {
            return encoded;
        }
        try {
            int length = ((Object[]) null).length;
            return encoded;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Splits the whole raw query into pieces and passes them with PairParser.INSTANCE to
     * createDefaultErrorHandlerMap.Protection. The result is wrapped by addErrorHandler.protection
     * before being returned as an Iterable.
     */
    static Iterable splitQuery(String str) {
        int step = counter + 25;
        cursor = step % 128;
        int parity = step % 2;
        PairParser parser = PairParser.INSTANCE;
        // Constants and zero-valued platform calls select the separator string that decryptInto
        // rebuilds.
        int key = -1271013538 - TextUtils.indexOf("", "", 0, 0);
        int start = -856172563 - Drawable.resolveOpacity(0, 0);
        short delta = (short) View.MeasureSpec.getSize(0);
        int lengthKey = -70 - Color.argb(0, 0, 0, 0);
        byte mask = (byte) (ViewConfiguration.getLongPressTimeout() >> 16);
        Object[] decoded = new Object[1];
        decryptInto(key, start, delta, lengthKey, mask, decoded);
        Iterable iterable = addErrorHandler.protection(createDefaultErrorHandlerMap.Protection(parser,
                str.split(((String) decoded[0]).intern())));
        int next = cursor + 13;
        counter = next % 128;
        if ((next % 2 == 0 ? 64 : 45) != 45) {
            try {
                int unused = 10 / 0;
                return iterable;
            } catch (Throwable e) {
                throw e;
            }
        }
        return iterable;
    }

    public static URL appendPath(URL url, String str) {
        String query = url.getQuery();
        String path = url.getPath();
        int off = 0;
        int replacePath;
        if (path != null && !path.isEmpty()) {
            long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
            // The signum of the CPU time is 0 or 1, so the first argument to decryptInto depends
            // on whether any CPU time has been used.
            int key = (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) - 1271013530;
            int start = -856172561 - (ViewConfiguration.getPressedStateDuration() >> 16);
            double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
            short delta = (short) (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1);
            int lengthKey = View.resolveSize(0, 0) - 70;
            byte mask = (byte) (ViewConfiguration.getEdgeSlop() >> 16);
            Object[] decoded = new Object[1];
            decryptInto(key, start, delta, lengthKey, mask, decoded);
            // replacePath ends as 1 only when the path matches the rebuilt string. Together with
            // the empty-path branch, this marks paths that may be overwritten.
            if ((path.equals(((String) decoded[0]).intern()) ? 1 : 0) == 0) {
                replacePath = 0;
            } else {
                replacePath = 1;
            }
        } else {
            replacePath = 1;
        }
        // hasQuery is 1 only for a non-null, non-empty query, so a bare "?" is not carried over.
        int hasQuery;
        if ((query != null ? 1 : 0) != 0) {
            int step = cursor + 35;
            counter = step % 128;
            if (step % 2 == 0) {
                boolean empty = query.isEmpty();
                int notEmpty;
                try {
                    ((Object) null).hashCode();
                    notEmpty = !empty ? 1 : 0;
                } catch (Throwable e) {
                    throw e;
                }
                if (notEmpty != 1) {
                    hasQuery = 0;
                } else {
                    hasQuery = 1;
                }
            } else if (query.isEmpty()) {
                hasQuery = 0;
            } else {
                hasQuery = 1;
            }
        } else {
            hasQuery = 0;
        }
        StringBuilder sb = new StringBuilder();
        // With off at 0, this condition holds exactly when replacePath is 1, so a distinct
        // non-empty path is left untouched.
        if ((replacePath == 0 ? 1 : off) != 1) {
            int step = counter + 25;
            cursor = step % 128;
            if (step % 2 != 0) {
                // String.valueOf turns a null str into the text "null", giving the path "/null".
                path = "/".concat(String.valueOf(str));
                try {
                    ((Object) null).hashCode();
                } catch (Throwable e) {
                    throw e;
                }
            } else {
                path = "/".concat(String.valueOf(str));
            }
        }
        StringBuilder withPath = sb.append(path);
        String suffix;
        if (hasQuery != 0) {
            int step = cursor + 3;
            counter = step % 128;
            int parity = step % 2;
            suffix = "?".concat(String.valueOf(query));
        } else {
            suffix = "";
        }
        // The file part is the path followed by the optional query. The fragment of the input URL
        // is not included, so it is lost.
        String file = withPath.append(suffix).toString();
        try {
            // Protocol, host and port are copied as they are, and a port of -1 keeps the protocol
            // default.
            return new URL(url.getProtocol(), url.getHost(), url.getPort(), file);
        } catch (MalformedURLException e) {
            // An invalid rebuilt URL surfaces as an unchecked exception that wraps the
            // MalformedURLException.
            throw new RuntimeException(e);
        }
    }

    /**
     * Existing query entries parsed from the URI's raw query come first, followed by the caller's
     * map. Their combination into one Map is left to MapSupport.fromEntries. An empty result omits
     * the "?" entirely.
     */
    public static URL buildUrl(URI uri, Map<String, String> map) throws MalformedURLException {
        Map params = MapSupport.fromEntries(addErrorHandler.protection(addErrorHandler.Protection(
                isSubclassErrorHandlingOn.BuildConfig(uri.getRawQuery()).Protection(QuerySplitter.INSTANCE),
                Collections.singleton(map.entrySet()))));
        // Arguments for the first rebuilt string, which becomes the delimiter placed between
        // encoded entries.
        int globalActionKeyTimeout = -1271013537 - Long.signum(ViewConfiguration.getGlobalActionKeyTimeout());
        int scrollFriction = -856172562 - (ViewConfiguration.getScrollFriction() > 0.0f ? 1 : ViewConfiguration.getScrollFriction() == 0.0f ? 0 : -1);
        short rgb = (short) (-16777216 - Color.rgb(0, 0, 0));
        int maxVolume = -69 - (AudioTrack.getMaxVolume() > 0.0f ? 1 : AudioTrack.getMaxVolume() == 0.0f ? 0 : -1);
        Object[] decodedFirst = new Object[1];
        decryptInto(globalActionKeyTimeout, scrollFriction, rgb, maxVolume, (byte) KeyEvent.getDeadChar(0, 0), decodedFirst);
        // Each entry is rendered through EntryEncoder and the results are joined with the rebuilt
        // delimiter, in the order in which the map iterates its entries.
        String token = TextJoiner.join(((String) decodedFirst[0]).intern(), EntryEncoder.INSTANCE, params.entrySet());
        Object[] decodedSecond = new Object[1];
        // Arguments for the second rebuilt string, which is inserted between the scheme and the
        // authority.
        int scrollDefaultDelay = (ViewConfiguration.getScrollDefaultDelay() >> 16) - 1271013518;
        int scrollDefaultDelay2 = -856172563 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
        short tapTimeout = (short) (ViewConfiguration.getTapTimeout() >> 16);
        int zoomControlsTimeout = -67 - Long.signum(ViewConfiguration.getZoomControlsTimeout());
        decryptInto(scrollDefaultDelay, scrollDefaultDelay2, tapTimeout, zoomControlsTimeout, (byte) (android.os.Process.myPid() >> 22), decodedSecond);
        // The path and fragment come from the URI's decoded accessors, while the query is the
        // freshly encoded token. A null fragment adds nothing, and an invalid result throws
        // MalformedURLException to the caller.
        return new URL(new StringBuilder().append(uri.getScheme()).append(((String) decodedSecond[0]).intern()).append(uri.getAuthority()).append(uri.getPath()).append(params.isEmpty() ? "" : "?" + token).append(uri.getFragment() != null ? "#" + uri.getFragment() : "").toString());
    }

    // Decodes an obfuscated string and stores it in out[0].
    private static void decryptInto(int key, int start, short delta, int lengthKey, byte mask, Object[] out) {
        // The whole body runs inside one try, so any failure, checked or not, reaches the caller
        // unchanged through sneakyThrow.
        try {
            DecodeState state = new DecodeState();
            StringBuilder sb = new StringBuilder();
            int lengthSeed = keyA;
            int length;
            int marker;
            try {
                Object[] args = new Object[2];
                args[1] = lengthSeed;
                args[0] = lengthKey;
                // The reflective method is looked up once and then cached in
                // ReflectionCache.methodCache under a fixed integer key. Later calls skip the
                // class load.
                Object method = ReflectionCache.methodCache.get(1081544726);
                if (method == null) {
                    float pointLength = PointF.length(0.0F, 0.0F);
                    method = ((Class) ReflectionCache.loadClass((pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) + 33,
                            (ViewConfiguration.getTapTimeout() >> 16) + 2083, (char) (64189 - Color.alpha(0))))
                            .getMethod("u", int.class, int.class);
                    ReflectionCache.methodCache.put(1081544726, method);
                }
                // The static method "u" takes (lengthKey, keyA) and returns the number of
                // characters to produce, or -1 when the length must instead be read from the
                // tables.
                length = (Integer) ((Method) method).invoke(null, args);
                marker = length == -1 ? 93 : 55;
            } catch (Throwable e) {
                // Reflection wraps exceptions in InvocationTargetException, so the underlying
                // cause is rethrown when present to keep the original error type.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int fromTable;
            // Only a -1 result can enable the table lookup, and even then the stepB parity decides
            // whether it happens.
            if (marker != 55) {
                int step = stepB + 69;
                stepA = step % 128;
                if ((step % 2 != 0 ? 11 : 7) != 11) {
                    fromTable = 1;
                } else {
                    fromTable = 0;
                }
            } else {
                int step = stepB + 89;
                stepA = step % 128;
                int parity = step % 2;
                fromTable = 0;
            }
            // In the table path, the length comes from one table entry found through "u"(start,
            // keyC) and is offset by keyA. The byte or short casts keep only the low bits of each
            // value.
            if (fromTable != 0) {
                byte[] bytes = byteTable;
                if (bytes != null) {
                    // Each table byte is mapped through the reflective static method "y" into a
                    // fresh array. That array only replaces the local reference, so the null check
                    // below is the only thing it affects.
                    int step = stepA + 117;
                    stepB = step % 128;
                    int count;
                    byte[] decoded;
                    int index;
                    if ((step % 2 == 0 ? 1 : 0) != 1) {
                        count = bytes.length;
                        decoded = new byte[count];
                        index = 0;
                    } else {
                        count = bytes.length;
                        decoded = new byte[count];
                        index = 1;
                    }
                    for (; (index < count ? 0 : 1) != 1; index++) {
                        byte value = bytes[index];
                        byte byteValue;
                        try {
                            Object[] args = {(int) value};
                            Object method = ReflectionCache.methodCache.get(423323710);
                            if (method == null) {
                                int classKey = 33 - TextUtils.getTrimmedLength("");
                                long elapsedRealtime = SystemClock.elapsedRealtime();
                                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                                method = ((Class) ReflectionCache.loadClass(classKey,
                                        (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 1203,
                                        (char) (23945
                                        - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1))))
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
                    }
                    bytes = decoded;
                }
                if (bytes != null) {
                    byte[] table = byteTable;
                    int indexSeed = keyC;
                    int tableIndex;
                    try {
                        Object[] args = new Object[2];
                        args[1] = indexSeed;
                        args[0] = start;
                        Object method = ReflectionCache.methodCache.get(1081544726);
                        if (method == null) {
                            float scrollFriction = ViewConfiguration.getScrollFriction();
                            float pointLength = PointF.length(0.0F, 0.0F);
                            method = ((Class) ReflectionCache.loadClass(34
                                    - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1),
                                    (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) + 2083,
                                    (char) (TextUtils.indexOf("", "", 0) + 64189))).getMethod("u", int.class, int.class);
                            ReflectionCache.methodCache.put(1081544726, method);
                        }
                        tableIndex = (Integer) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    length = (byte) ((byte) (int) (table[tableIndex] ^ 0x42e3b973aa6830c2L)
                            + (int) (keyA ^ 0x42e3b973aa6830c2L));
                } else {
                    length = (short) ((short) (int) (shortTable[start + (int) (keyC ^ 0x42e3b973aa6830c2L)]
                            ^ 0x42e3b973aa6830c2L) + (int) (keyA ^ 0x42e3b973aa6830c2L));
                }
            }
            // A zero or negative length skips all decoding, and out[0] becomes an empty string.
            if (length > 0) {
                // Reading starts near start + length and moves backwards one entry per character.
                // For a length of 3, the two table characters come from positions index and index
                // - 1.
                int index = start + length - 2 + (int) (keyC ^ 0x42e3b973aa6830c2L);
                int extra;
                if ((fromTable != 0 ? 0 : 1) == 0) {
                    int step = stepA + 73;
                    stepB = step % 128;
                    if (step % 2 != 0) {
                        extra = 1;
                    } else {
                        extra = 0;
                    }
                } else {
                    extra = 0;
                }
                state.index = index + extra;
                int stepSeed = keyB;
                Object result;
                try {
                    Object[] args = new Object[4];
                    args[3] = sb;
                    args[2] = stepSeed;
                    args[1] = key;
                    args[0] = state;
                    Object method = ReflectionCache.methodCache.get(298613839);
                    if (method == null) {
                        // The static method "w" takes (state, key, keyB, sb) and returns a
                        // StringBuilder. The value it leaves in state.symbol is appended as the
                        // first character.
                        method = ((Class) ReflectionCache.loadClass(19
                                - (ViewConfiguration.getMaximumFlingVelocity() >> 16),
                                1807 - (android.os.Process.getThreadPriority(0) + 20 >> 6),
                                (char) ((byte) KeyEvent.getModifierMetaStateMask() + 1)))
                                .getMethod("w", Object.class, int.class, int.class, Object.class);
                        ReflectionCache.methodCache.put(298613839, method);
                    }
                    result = ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                ((StringBuilder) result).append(state.symbol);
                // Each following character is mark + ((code + delta) ^ mask), where mark is the
                // previous character. Because the values chain, changing one table entry shifts
                // every later character.
                state.mark = state.symbol;
                byte[] bytes = byteTable;
                if (bytes != null) {
                    int count = bytes.length;
                    byte[] decoded = new byte[count];
                    for (int i = 0; i < count; i++) {
                        decoded[i] = (byte) (int) (bytes[i] ^ 0x42e3b973aa6830c2L);
                    }
                    bytes = decoded;
                }
                // useBytes is 1 whenever byteTable is non-null, and it selects the byte source
                // over the short one in the loop.
                int useBytes;
                if (bytes != null) {
                    useBytes = 1;
                } else {
                    useBytes = 0;
                }
                state.offset = 1;
                // Offset runs from 1 to length - 1, which adds length - 1 characters after the
                // first, for exactly length in total.
                while (state.offset < length) {
                    int step = stepB + 31;
                    stepA = step % 128;
                    byte byteCode;
                    short shortCode;
                    if ((step % 2 != 0 ? 75 : 28) != 28) {
                        int branch;
                        try {
                            int unused = 36 / 0;
                            branch = useBytes != 0 ? 45 : 8;
                        } catch (Throwable e) {
                            throw e;
                        }
                        if (branch == 8) {
                            // The post-decrement moves the read position one entry back for the
                            // next character.
                            shortCode = (short) (int) (shortTable[state.index--] ^ 0x42e3b973aa6830c2L);
                            state.symbol = (char) (state.mark + ((short) (shortCode + delta) ^ mask));
                        } else {
                            byteCode = (byte) (int) (byteTable[state.index--] ^ 0x42e3b973aa6830c2L);
                            state.symbol = (char) (state.mark + ((byte) (byteCode + delta) ^ mask));
                        }
                    } else if (useBytes == 0) {
                        shortCode = (short) (int) (shortTable[state.index--] ^ 0x42e3b973aa6830c2L);
                        state.symbol = (char) (state.mark + ((short) (shortCode + delta) ^ mask));
                    } else {
                        byteCode = (byte) (int) (byteTable[state.index--] ^ 0x42e3b973aa6830c2L);
                        state.symbol = (char) (state.mark + ((byte) (byteCode + delta) ^ mask));
                    }
                    sb.append(state.symbol);
                    state.mark = state.symbol;
                    state.offset++;
                }
            }
            // The result is handed back through the array, since the method returns void.
            out[0] = sb.toString();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Package-level forwarder to splitQuery that also steps the shared counters.
     */
    static Iterable access$4600(String s) {
        int step = cursor + 35;
        counter = step % 128;
        int parity = step % 2;
        Iterable iterable = splitQuery(s);
        int next = cursor + 121;
        counter = next % 128;
        if ((next % 2 == 0 ? 0 : 1) != 0) {
            return iterable;
        }
        try {
            ((Object) null).hashCode();
            return iterable;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Package-level forwarder to parsePair that also steps the shared counters.
     */
    static Iterable access$4900(String s) {
        int step = cursor + 51;
        counter = step % 128;
        int even = step % 2 == 0 ? 1 : 0;
        Iterable iterable = parsePair(s);
        if (even == 1) {
            try {
                int unused = 75 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        return iterable;
    }

    /**
     * Package-level forwarder to encodeEntry that also steps the shared counters.
     */
    static CharSequence access$6200(Map.Entry entry) {
        int step = cursor + 75;
        counter = step % 128;
        int marker = step % 2 == 0 ? 58 : 89;
        CharSequence sequence = encodeEntry(entry);
        if (marker != 89) {
            try {
                int unused = 32 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        return sequence;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure turns the cast into a no-op, so a checked throwable escapes unchecked.
        // The RuntimeException return type lets callers write "throw sneakyThrow(t)" so the
        // compiler sees the path end.
        throw (T) thrown;
    }
}
