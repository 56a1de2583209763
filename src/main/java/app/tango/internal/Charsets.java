/*
 * Supplies a Charset whose name is recovered when the class initialises: the static block runs six
 * decodes, passes each result to Charset.forName and keeps only the last. decode splits its char
 * input into two-char blocks and runs each block through sixteen rounds. Each round's half-updates
 * are done by a method that is looked up reflectively and cached in ReflectionCache.methodCache,
 * and a second cached reflective call advances the BlockCursor. The key chars must be set by
 * initKeys before any decode runs.
 */
package app.tango.internal;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.nio.charset.Charset;

public final class Charsets {
    /**
     * Assigned once, from the sixth decoded name; an unsupported name makes Charset.forName throw,
     * and class initialisation fails.
     */
    public static final Charset CHARSET;
    /**
     * nextCounter and tokenCounter are set from each other modulo 128, on entry to decode and
     * again for each block, so after their first update both stay within 0 to 127.
     */
    private static int nextCounter;
    private static int protectionSeed;
    /**
     * Every mixing pass reads these; keyB and keyD go to the helper as they are, while keyC and
     * keyE are first XORed with a long constant and cast to char.
     */
    private static char keyB;
    private static char keyC;
    private static char keyD;
    private static char keyE;
    private static int tokenCounter = 1;
    private static int tokenSlot = 1;

    /**
     * Must run before decode, which is why the static initializer calls it first.
     */
    static void initKeys() {
        keyD = '\u01a9';
        keyC = '\u51ac';
        keyB = '\u0758';
        keyE = '\u7276';
    }

    /**
     * Writes its result into out[0] instead of returning it. Each block reads chars at
     * cursor.index and cursor.index + 1, so the input needs an even length, and length must not
     * exceed the decoded array's size or the String constructor throws.
     */
    private static void decode(String input, int length, Object[] out) {
        try {
            // Example: with nextCounter 0, step is 5 and tokenCounter becomes 5; step is odd, so
            // the ternary yields 46 and the else-if branch converts the input.
            int step = nextCounter + 5;
            tokenCounter = step % 128;
            Object source;
            if ((step % 2 == 0 ? 95 : 46) != 46) {
                int marker;
                try {
                    int unused = ((Object[]) null).length;
                    marker = input != null ? 34 : 58;
                } catch (Throwable e) {
                    throw e;
                }
                if (marker == 34) {
                    source = input.toCharArray();
                } else {
                    source = input;
                }
            } else if ((input != null ? 0 : 1) == 0) {
                source = input.toCharArray();
            } else {
                source = input;
            }
            char[] chars = (char[]) source;
            BlockCursor cursor = new BlockCursor();
            char[] decoded = new char[chars.length];
            cursor.index = 0;
            char[] block = new char[2];

            while (true) {
                if ((cursor.index < chars.length ? 1 : 0) != 1) {
                    // This is the only exit from the loop, reached once the reflected advance has
                    // moved cursor.index to the input length or past it; only the first length
                    // chars become the string.
                    out[0] = new String(decoded, 0, length);
                    return;
                }

                int round = tokenCounter + 45;
                nextCounter = round % 128;
                int parity = round % 2;
                int sum = 58224;
                if (parity != 0) {
                    block[0] = chars[cursor.index];
                    block[0] = chars[cursor.index % 1];
                } else {
                    block[0] = chars[cursor.index];
                    block[1] = chars[cursor.index + 1];
                }

                // Sixteen mixing rounds over the two-char block, each half done by a reflected helper
                for (int pass = 0; pass < 16; pass++) {
                    char right = block[1];
                    // Because + binds tighter than ^, this is (block[0] + sum) XOR ((block[0] <<
                    // 4) + masked keyC).
                    int mixed = block[0] + sum ^ (block[0] << 4) + (char) (int) (keyC ^ 0x461accc8a5678bfbL);
                    int shifted = block[0] >>> 5;
                    char key = keyB;
                    char rightValue;
                    try {
                        Object[] args = new Object[4];
                        args[3] = (int) key;
                        args[2] = shifted;
                        args[1] = mixed;
                        args[0] = (int) right;
                        // Both half-updates use this cache key, so whichever runs first stores the
                        // Method, and every later pass reuses it.
                        Object method = ReflectionCache.methodCache.get(-1216033305);
                        if (method == null) {
                            float minVolume = AudioTrack.getMinVolume();
                            float pointLength = PointF.length(0.0F, 0.0F);
                            // Each loadClass argument is a literal offset by the sign of a
                            // platform call result, so it differs from that literal by at most
                            // one.
                            method = ((Class) ReflectionCache.loadClass((minVolume > 0.0F ? 1
                                    : minVolume == 0.0F ? 0 : -1) + 34,
                                    1927 - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1),
                                    (char) TextUtils.indexOf("", "", 0, 0)))
                                    .getMethod("", int.class, int.class, int.class, int.class);
                            ReflectionCache.methodCache.put(-1216033305, method);
                        }
                        // invoke returns the helper's char boxed, so it is unboxed through
                        // Character.
                        rightValue = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        // invoke wraps the helper's exceptions in InvocationTargetException;
                        // rethrowing the cause surfaces the helper's own exception, while lookup
                        // failures, which have no cause, propagate unchanged.
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    // The right half is replaced before the left half is mixed, so the left update
                    // sees the new right value.
                    block[1] = rightValue;

                    char left = block[0];
                    int mixedRight = block[1] + sum ^ (block[1] << 4) + (char) (int) (keyE ^ 0x461accc8a5678bfbL);
                    int shiftedRight = block[1] >>> 5;
                    char keyLeft = keyD;
                    char leftValue;
                    try {
                        Object[] args = new Object[4];
                        args[3] = (int) keyLeft;
                        args[2] = shiftedRight;
                        args[1] = mixedRight;
                        args[0] = (int) left;
                        Object method = ReflectionCache.methodCache.get(-1216033305);
                        if (method == null) {
                            method = ((Class) ReflectionCache.loadClass(33
                                    - (byte) KeyEvent.getModifierMetaStateMask(),
                                    1927 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
                                    (char) Gravity.getAbsoluteGravity(0, 0)))
                                    .getMethod("", int.class, int.class, int.class, int.class);
                            ReflectionCache.methodCache.put(-1216033305, method);
                        }
                        leftValue = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    block[0] = leftValue;
                    // sum starts at 58224 and drops by 40503 on each pass, so after sixteen passes
                    // it ends at 58224 - 16 * 40503 = -589824.
                    sum -= 40503;
                }

                decoded[cursor.index] = block[0];
                decoded[cursor.index + 1] = block[1];

                // Advance the cursor to the next block
                try {
                    Object[] args = new Object[2];
                    args[1] = cursor;
                    args[0] = cursor;
                    // The same cursor fills both argument slots; this call is the only step in the
                    // loop that changes cursor.index.
                    Object method = ReflectionCache.methodCache.get(-162523820);
                    if (method == null) {
                        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                        method = ((Class) ReflectionCache.loadClass(18
                                - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1),
                                1495 - TextUtils.indexOf("", "", 0), (char) (Color.red(0) + 32372)))
                                .getMethod("", Object.class, Object.class);
                        ReflectionCache.methodCache.put(-162523820, method);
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
        } catch (Throwable throwable) {
            // Turns every failure, including the unwrapped helper causes, into a single unchecked
            // throw.
            throw rethrow(throwable);
        }
    }

    static {
        tokenSlot = 1;
        initKeys();

        String input = "";
        int length = 10;
        Object[] out = new Object[1];
        // Each length is a literal adjusted by a platform call result. The first five names are
        // only passed through Charset.forName, which still throws for an unsupported name, and the
        // Charset objects it returns are discarded.
        decode(input, length - View.MeasureSpec.makeMeasureSpec(0, 0), out);
        Charset.forName(((String) out[0]).intern());
        input = "";
        length = 7;
        out = new Object[1];
        decode(input, length - TextUtils.lastIndexOf("", '0'), out);
        Charset.forName(((String) out[0]).intern());
        input = "";
        length = 6;
        out = new Object[1];
        decode(input, length + View.MeasureSpec.getMode(0), out);
        Charset.forName(((String) out[0]).intern());
        input = "";
        length = 9;
        out = new Object[1];
        decode(input, length + ImageFormat.getBitsPerPixel(0), out);
        Charset.forName(((String) out[0]).intern());
        input = "";
        length = 8;
        out = new Object[1];
        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        decode(input,
                length + (complexToFraction > 0.0F ? 1 : (complexToFraction == 0.0F ? 0 : -1)),
                out);
        Charset.forName(((String) out[0]).intern());
        input = "";
        length = 4;
        out = new Object[1];
        long elapsedRealtime = SystemClock.elapsedRealtime();
        decode(input,
                length + (elapsedRealtime < 0L ? -1 : (elapsedRealtime == 0L ? 0 : 1)),
                out);
        // Only this sixth result is kept; intern returns the canonical String instance.
        CHARSET = Charset.forName(((String) out[0]).intern());
        // With protectionSeed at its default of 0, step is 95 and odd, so the ternary yields 92
        // and the block below is skipped.
        int step = protectionSeed + 95;
        tokenSlot = step % 128;
        if ((step % 2 == 0 ? 6 : 92) == 6) {
            try {
                ((Object) null).hashCode();
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * T is inferred as RuntimeException at each call site, so callers need no throws clause; the
     * return type lets them write throw rethrow(...) so the compiler sees that path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
