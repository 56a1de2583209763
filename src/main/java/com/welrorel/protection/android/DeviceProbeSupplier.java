/*
 * Runs three device checks and packs their outcomes into a ProbeToken. Each check loads a class
 * through ReflectiveLoader and looks up a static method taking a Context and an int, whose name is
 * decoded from stringBytes. It caches that Method under a fixed key, calls it with 257292287 and
 * reports true when the returned integer differs. The constructor wraps the three check tasks with
 * ExceptionMapper.capture, getToken gives the executor one ResultSlot per check, and the run
 * methods fill those slots. Most methods rewrite the shared static counters branchState and
 * branchSeed, which pick between two paths in each check that resolve the same method and apply
 * the same comparison.
 */
package com.welrorel.protection.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.tango.support.ReflectiveLoader;
import app.tango.support.ResultSlot;

import com.welrorel.protection.functional.ExceptionMapper;
import com.welrorel.protection.functional.ResultValue;
import com.welrorel.protection.functional.TokenSupplier;
import com.welrorel.protection.model.ProbeToken;

import java.lang.reflect.Method;
import java.util.concurrent.Executor;

public final class DeviceProbeSupplier implements TokenSupplier {
    // Counters that drive the opaque branch conditions.
    private static int branchState = 0;
    /**
     * Source of the decode seed: the secondary and tertiary checks pass stringKey & 5 to
     * decodeString, while the primary check passes 0; set once by initStringData.
     */
    public static int stringKey = 0;
    /**
     * Second counter. Each update takes the other counter plus a positive constant and reduces it
     * with % 128, so while the counters stay non-negative their values stay in 0 to 127.
     */
    private static int branchSeed = 1;
    /**
     * Table of per-byte deltas that decodeString reads to rebuild method names; it is filled by
     * initStringData from the static initializer.
     */
    public static byte[] stringBytes;
    /**
     * Runs the three probe runnables built in buildToken. getToken does not wait for them, so
     * whether the slots are filled on return depends on this executor.
     */
    private final Executor executor;
    /**
     * Each probe supplier is a check task wrapped by ExceptionMapper.capture for Exception.class,
     * so its token type is a ResultValue holding the Boolean outcome or an Exception.
     */
    private final TokenSupplier<ResultValue<Boolean, Exception>> secondaryProbe;
    private final TokenSupplier<ResultValue<Boolean, Exception>> primaryProbe;
    private final TokenSupplier<ResultValue<Boolean, Exception>> tertiaryProbe;

    /**
     * Builds a fresh ProbeToken on every call. Around it the counters advance: branchSeed becomes
     * (branchState + 5) % 128, then branchState becomes (branchSeed + 27) % 128. From branchState
     * 0 the seed is 5 and the state ends at 32.
     */
    @Override
    public final Object getToken() {
        int entry = branchState;
        // toggled is entry XOR 5 and carried is the shared bits doubled. Because (a & b) + (a | b)
        // equals a + b, next is entry + 5.
        int toggled = entry & ~5 | ~entry & 5;
        int carried = (entry & 5) << 1;
        int next = (toggled & carried) + (carried | toggled);
        branchSeed = next % 128;
        ProbeToken token = buildToken();
        int seed = branchSeed;
        // shared and exclusive split seed against 0x1b, and ((x | y) << 1) - (x ^ y) equals x + y,
        // so after is seed + 27.
        int shared = seed & 0x1b;
        int exclusive = (seed | 0x1b) & ~shared;
        int doubled = shared << 1;
        int after = ((exclusive | doubled) << 1) - (exclusive ^ doubled);
        branchState = after % 128;
        return token;
    }

    /**
     * Only wraps the three tasks around the same context; no check runs until getToken submits the
     * runnables.
     */
    public DeviceProbeSupplier(Context context, Executor executor) {
        this.primaryProbe = ExceptionMapper.capture(new PrimaryProbeTask(context), Exception.class);
        this.secondaryProbe = ExceptionMapper.capture(new SecondaryProbeTask(context), Exception.class);
        this.tertiaryProbe = ExceptionMapper.capture(new TertiaryProbeTask(context), Exception.class);
        this.executor = executor;
    }

    static void initStringData() {
        stringBytes = new byte[]{};
        stringKey = 147;
    }

    // Returns true when the reflectively loaded probe does not report the expected value.
    static Boolean primaryProbeMismatch(Context context) {
        // Any Throwable, including checked causes from Method.invoke, leaves through rethrow
        // unchanged, so callers see the probe's own exception rather than a wrapper.
        try {
            int entry = branchState;
            // doubledOr is 2 * (entry | 0x15) and negatedXor is -(entry ^ 0x15), so their sum is
            // entry + 21. Starting from branchState 0 this gives 21, which is odd and selects path
            // 73.
            int doubledOr = (entry ^ 0x15 | entry & 0x15) << 1;
            int negatedXor = -(~entry & 0x15 | entry & ~0x15);
            int next = (doubledOr & negatedXor) + (negatedXor | doubledOr);
            branchSeed = next % 128;
            int path = next % 2 == 0 ? 31 : 73;
            boolean mismatch = false;
            done:
            {
                matched:
                {
                    // Both paths resolve the same class and method and apply the same comparison;
                    // they differ only in how the loader arguments are computed.
                    if (path != 73) {
                        int probeResult;
                        try {
                            // The int argument and the expected return are the same constant,
                            // 257292287, and a probe that returns anything else counts as a
                            // mismatch.
                            Object[] args = new Object[2];
                            args[1] = 257292287;
                            args[0] = context;
                            // Both paths cache the Method under 1769633683, so only the first call
                            // of either path loads the class and decodes the name.
                            Object method = ReflectiveLoader.methodCache.get(1769633683);
                            if (method == null) {
                                // With zero or empty input these calls give fixed values:
                                // getSize(0) and getDefaultSize(0, 0) are 0 and lastIndexOf on an
                                // empty string is -1. The arguments are therefore 19, 339 and
                                // 35252, the same as the other path.
                                Class probeClass = (Class) ReflectiveLoader.loadClass(19 - View.MeasureSpec.getSize(0),
                                        View.getDefaultSize(0, 0) + 339,
                                        (char) (35251 - TextUtils.lastIndexOf("", '0', 0, 0)));
                                byte valueSeed = (byte) 0;
                                byte offsetSeed = (byte) valueSeed;
                                Object[] methodName = new Object[1];
                                // All three seeds are 0 here, so decodeString reads from table
                                // index 11 and produces a 10-byte name.
                                decodeString(valueSeed, offsetSeed, (byte) offsetSeed, methodName);
                                // Only a public method with parameters (Context, int) matches, and
                                // it is invoked with a null receiver, so it has to be static.
                                method = probeClass.getMethod((String) methodName[0], Context.class, int.class);
                                ReflectiveLoader.methodCache.put(1769633683, method);
                            }
                            probeResult = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            // Method.invoke wraps the probe's exception in
                            // InvocationTargetException; replacing any throwable that has a cause
                            // with that cause lets the original exception propagate.
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        int flag;
                        try {
                            ((Object) null).hashCode();
                            flag = probeResult != 257292287 ? 1 : 0;
                        } catch (Throwable e) {
                            throw e;
                        }
                        if (flag != 1) {
                            break matched;
                        }
                    } else {
                        int flag;
                        try {
                            Object[] args = new Object[2];
                            args[1] = 257292287;
                            args[0] = context;
                            Object method = ReflectiveLoader.methodCache.get(1769633683);
                            if (method == null) {
                                float complexToFloat = TypedValue.complexToFloat(0);
                                // complexToFloat(0) is 0, and the double-tap timeout shifted right
                                // by 16 is 0 for any timeout under 65536 ms. This path therefore
                                // also yields 19, 339 and 35252.
                                Class probeClass = (Class) ReflectiveLoader.loadClass((complexToFloat > 0.0F ? 1
                                        : complexToFloat == 0.0F ? 0 : -1) + 19,
                                        (ViewConfiguration.getDoubleTapTimeout() >> 16) + 339,
                                        (char) (View.MeasureSpec.makeMeasureSpec(0, 0) + 35252));
                                byte valueSeed = (byte) 0;
                                byte offsetSeed = (byte) valueSeed;
                                Object[] methodName = new Object[1];
                                decodeString(valueSeed, offsetSeed, (byte) offsetSeed, methodName);
                                method = probeClass.getMethod((String) methodName[0], Context.class, int.class);
                                ReflectiveLoader.methodCache.put(1769633683, method);
                            }
                            flag = ((Integer) ((Method) method).invoke(null, args)).intValue() != 257292287 ? 1 : 0;
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        if (flag == 0) {
                            break matched;
                        }
                    }
                    // Mismatch exit: branchSeed is set twice from branchState and ends at
                    // (branchState + 91) % 128 before true is returned.
                    int current = branchState + 21 - 1 - 1;
                    branchSeed = current % 128;
                    int again = branchState;
                    int sum = (again ^ 0x5b) + ((again & 0x5b) << 1);
                    branchSeed = sum % 128;
                    mismatch = true;
                    break done;
                }
                // Matching exit: merged is current | 0x6b, and adding shared gives current + 107.
                // mismatch stays false.
                int current = branchState;
                int shared = current & 0x6b;
                int merged = -(-(current ^ 0x6b | shared));
                int sum = (shared ^ merged) + ((merged & shared) << 1);
                branchSeed = sum % 128;
            }
            Boolean result = mismatch;
            int exit = branchState;
            // (exit & 0x1e) + (exit | 0x1e) is exit + 30, so on both exits branchSeed becomes
            // (branchState + 29) % 128.
            int sum = (exit & 0x1e) + (exit | 0x1e) - 1;
            branchSeed = sum % 128;
            return result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Returns true when the reflectively loaded probe does not report the expected value.
    static Boolean secondaryProbeMismatch(Context context) {
        // Same shape as the primary check, but it uses cache key -1919711104 and decode seed
        // stringKey & 5.
        try {
            int shifted = branchSeed + 83 - 1;
            // x & ~0 is x and x | 0xffffffff is -1, so next is branchSeed + 81; an odd value
            // selects path 63.
            int next = (shifted & ~0) + (shifted | 0xffffffff);
            branchState = next % 128;
            int path = next % 2 != 0 ? 63 : 57;
            boolean mismatch = false;
            done:
            {
                matched:
                {
                    // The flag values differ between paths (81/46 here, 0/1 in the other), but
                    // each breaks to the false result only when the probe returns 257292287.
                    if (path != 63) {
                        int flag;
                        try {
                            Object[] args = new Object[2];
                            args[1] = 257292287;
                            args[0] = context;
                            Object method = ReflectiveLoader.methodCache.get(-1919711104);
                            if (method == null) {
                                // getBitsPerPixel for format 0 returns -1, and the shifted slop
                                // and key-code values are 0. The arguments are therefore 30, 358
                                // and 41972, matching the other path, where indexOf returns -1 and
                                // 31 is added.
                                Class probeClass = (Class) ReflectiveLoader.loadClass(29 - ImageFormat.getBitsPerPixel(0),
                                        358 - (ViewConfiguration.getEdgeSlop() >> 16),
                                        (char) (41972 - (KeyEvent.getMaxKeyCode() >> 16)));
                                // stringKey 147 & 5 is 1, so decodeString starts at table index 4
                                // and builds 8 bytes.
                                byte valueSeed = (byte) (stringKey & 5);
                                byte offsetSeed = (byte) valueSeed;
                                Object[] methodName = new Object[1];
                                decodeString(valueSeed, offsetSeed, (byte) offsetSeed, methodName);
                                method = probeClass.getMethod((String) methodName[0], Context.class, int.class);
                                ReflectiveLoader.methodCache.put(-1919711104, method);
                            }
                            flag = ((Integer) ((Method) method).invoke(null, args)).intValue() != 257292287 ? 81 : 46;
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        if (flag == 46) {
                            break matched;
                        }
                    } else {
                        int probeResult;
                        try {
                            Object[] args = new Object[2];
                            args[1] = 257292287;
                            args[0] = context;
                            Object method = ReflectiveLoader.methodCache.get(-1919711104);
                            if (method == null) {
                                Class probeClass = (Class) ReflectiveLoader.loadClass(TextUtils.indexOf("", '0', 0, 0)
                                        + 31, 358 - Color.alpha(0),
                                        (char) ((ViewConfiguration.getPressedStateDuration() >> 16) + 41972));
                                byte valueSeed = (byte) (stringKey & 5);
                                byte offsetSeed = (byte) valueSeed;
                                Object[] methodName = new Object[1];
                                decodeString(valueSeed, offsetSeed, (byte) offsetSeed, methodName);
                                method = probeClass.getMethod((String) methodName[0], Context.class, int.class);
                                ReflectiveLoader.methodCache.put(-1919711104, method);
                            }
                            probeResult = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        int flag;
                        try {
                            ((Object) null).hashCode();
                            flag = probeResult != 257292287 ? 0 : 1;
                        } catch (Throwable e) {
                            throw e;
                        }
                        if (flag == 1) {
                            break matched;
                        }
                    }
                    // Mismatch exit: shared plus merged is seed + 21, stored in branchState.
                    int seed = branchSeed;
                    int shared = seed & 0x15;
                    int merged = -(-(seed | 0x15));
                    int sum = ((shared | merged) << 1) - (merged ^ shared);
                    branchState = sum % 128;
                    mismatch = true;
                    break done;
                }
                int current = branchState;
                // Matching exit: added is current + 100, and ((added | -1) << 1) - ~added is added
                // - 1, so branchSeed becomes (branchState + 99) % 128.
                int added = (current ^ 0x64) + ((current & 0x64) << 1);
                int sum = ((added | 0xffffffff) << 1) - ~added;
                branchSeed = sum % 128;
            }
            Boolean result = mismatch;
            int exit = branchState;
            // doubled is exit + 42 and the next line subtracts one, so branchSeed ends at
            // (branchState + 41) % 128.
            int doubled = ((exit | 0x2a) << 1) - (exit ^ 0x2a);
            int sum = (doubled & ~0) + (doubled | 0xffffffff);
            branchSeed = sum % 128;
            return result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Returns true when the reflectively loaded probe does not report the expected value.
    private static Boolean tertiaryProbeMismatch(Context context) {
        // Same shape again, with cache key 1600708664 and seed stringKey & 5. Here a mismatch
        // breaks out of matched to the true block, while a match falls through to the false block.
        try {
            int entry = branchState;
            int common = entry & 5;
            // (entry | 5) & ~common is entry ^ 5, and adding twice the shared bits gives entry +
            // 5; an even value selects path 8.
            int next = ((entry | 5) & ~common) + (common << 1);
            branchSeed = next % 128;
            int path = next % 2 == 0 ? 8 : 65;
            int zero = 0;
            boolean mismatch;
            done:
            {
                matched:
                {
                    if (path != 8) {
                        int flag;
                        try {
                            Object[] args = new Object[2];
                            args[1] = 257292287;
                            args[0] = context;
                            Object method = ReflectiveLoader.methodCache.get(1600708664);
                            if (method == null) {
                                float maxVolume = AudioTrack.getMaxVolume();
                                // getMaxVolume returns 1.0, so 34 - 1 gives 33, while getCapsMode
                                // and getMode on zero input give 0. The arguments are therefore
                                // 33, 278 and 10897, as in the other path.
                                Class probeClass = (Class) ReflectiveLoader.loadClass(34
                                        - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1),
                                        TextUtils.getCapsMode("", 0, 0) + 278,
                                        (char) (10897 - View.MeasureSpec.getMode(0)));
                                byte valueSeed = (byte) (stringKey & 5);
                                byte offsetSeed = (byte) valueSeed;
                                Object[] methodName = new Object[1];
                                decodeString(valueSeed, offsetSeed, (byte) offsetSeed, methodName);
                                method = probeClass.getMethod((String) methodName[0], Context.class, int.class);
                                ReflectiveLoader.methodCache.put(1600708664, method);
                            }
                            flag = ((Integer) ((Method) method).invoke(null, args)).intValue() != 257292287 ? 1 : 0;
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        // A non-zero flag means the probe returned something other than 257292287,
                        // which skips the false block and reaches the true result.
                        if (flag != 0) {
                            break matched;
                        }
                    } else {
                        int probeResult;
                        try {
                            Object[] args = new Object[2];
                            args[1] = 257292287;
                            args[0] = context;
                            Object method = ReflectiveLoader.methodCache.get(1600708664);
                            if (method == null) {
                                int first = Color.alpha(0) + 33;
                                int second = 278 - TextUtils.getCapsMode("", 0, 0);
                                float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                                Class probeClass = (Class) ReflectiveLoader.loadClass(first, second,
                                        (char) (10897
                                        - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1)));
                                byte valueSeed = (byte) (stringKey & 5);
                                byte offsetSeed = (byte) valueSeed;
                                Object[] methodName = new Object[1];
                                decodeString(valueSeed, offsetSeed, (byte) offsetSeed, methodName);
                                method = probeClass.getMethod((String) methodName[0], Context.class, int.class);
                                ReflectiveLoader.methodCache.put(1600708664, method);
                            }
                            probeResult = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        int flag;
                        try {
                            int length = ((Object[]) null).length;
                            flag = probeResult != 257292287 ? 75 : 47;
                        } catch (Throwable e) {
                            throw e;
                        }
                        // 75 marks a differing return and, as in the other path, leads to true.
                        if (flag == 75) {
                            break matched;
                        }
                    }
                    // Matching exit: branchState becomes branchSeed + 49 and the result is false.
                    int seed = branchSeed;
                    int sum = (seed & ~0x31 | ~seed & 0x31) + ((seed & 0x31) << 1);
                    branchState = sum % 128;
                    mismatch = false;
                    break done;
                }
                // Mismatch exit: both updates add 77 to branchState, and the second overwrites the
                // first.
                int current = branchState;
                int toggled = current & ~0x4d | ~current & 0x4d;
                int carried = (current & 0x4d) << 1;
                int sum = (toggled ^ carried) + ((carried & toggled) << 1);
                branchSeed = sum % 128;
                int again = branchState;
                int doubledOr = (again ^ 0x4d | again & 0x4d) << 1;
                int negatedXor = -(~again & 0x4d | again & ~0x4d);
                int total = ((doubledOr | negatedXor) << 1) - (negatedXor ^ doubledOr);
                branchSeed = total % 128;
                mismatch = true;
            }
            Boolean result = mismatch;
            // overlap plus (seed | 0x45) is seed + 69, which becomes branchState.
            int seed = branchSeed;
            int overlap = seed & 0x45;
            int merged = seed ^ 0x45 | overlap;
            int sum = (overlap ^ merged) + ((merged & overlap) << 1);
            branchState = sum % 128;
            if ((sum % 2 != 0 ? 1 : zero) != 1) {
                return result;
            }
            try {
                int length = ((Object[]) null).length;
                return result;
            } catch (Throwable e) {
                throw e;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Creates one ResultSlot per check and submits a runnable for each, in the order primary,
     * secondary, tertiary. The ProbeToken receives the slots themselves, so readers of the token
     * see results only after the executor has filled them.
     */
    private ProbeToken buildToken() {
        ResultSlot<ResultValue<Boolean, Exception>> primaryResult = new ResultSlot<>();
        this.executor.execute(new ProtectionRunnable(this, primaryResult));
        ResultSlot<ResultValue<Boolean, Exception>> secondaryResult = new ResultSlot<>();
        this.executor.execute(new SecondaryProbeRunnable(this, secondaryResult));
        ResultSlot<ResultValue<Boolean, Exception>> tertiaryResult = new ResultSlot<>();
        this.executor.execute(new TertiaryProbeRunnable(this, tertiaryResult));
        ProbeToken token = new ProbeToken(primaryResult, secondaryResult, tertiaryResult);
        // The doubling identity gives current + 20, and subtracting one leaves branchSeed at
        // (branchState + 19) % 128.
        int current = branchState;
        int doubled = ((current | 0x14) << 1) - (current ^ 0x14);
        int next = (doubled & ~0) + (doubled | 0xffffffff);
        branchSeed = next % 128;
        if ((next % 2 == 0 ? 63 : 40) != 40) {
            try {
                int unreachable = 61 / 0;
                return token;
            } catch (Throwable e) {
                throw e;
            }
        }
        return token;
    }

    /**
     * Runs the secondary supplier, which reaches secondaryProbeMismatch through
     * SecondaryProbeTask, and stores its ResultValue in the slot.
     */
    final void runSecondaryProbe(ResultSlot slot) {
        // branchState becomes branchSeed + 33.
        int next = branchSeed + 35 - 1 + 0 - 1;
        branchState = next % 128;
        slot.accept(this.secondaryProbe.getToken());
        int seed = branchSeed;
        // doubledOr minus the XOR term sums to seed + 113.
        int doubledOr = (seed | 0x71) << 1;
        int negatedXor = -(~seed & 0x71 | seed & ~0x71);
        int sum = (doubledOr ^ negatedXor) + ((negatedXor & doubledOr) << 1);
        branchState = sum % 128;
    }

    /**
     * Stores the tertiary supplier's ResultValue in the slot. branchSeed is set from branchState
     * plus 27 before the call and plus 125 after it.
     */
    final void runTertiaryProbe(ResultSlot slot) {
        int next = branchState + 27;
        branchSeed = next % 128;
        slot.accept(this.tertiaryProbe.getToken());
        int after = branchState + 125;
        branchSeed = after % 128;
        if ((after % 2 == 0 ? 1 : 0) != 0) {
            try {
                ((Object) null).hashCode();
                return;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * Both branches pass the primary supplier's result to the slot; the counter only picks which
     * branch runs, after branchState is set to branchSeed + 81.
     */
    private void runPrimaryProbe(ResultSlot slot) {
        int seed = branchSeed;
        int shared = seed & 0x51;
        int exclusive = (seed | 0x51) & ~shared;
        int doubled = -(-(shared << 1));
        int sum = (exclusive & doubled) + (exclusive | doubled);
        branchState = sum % 128;
        if ((sum % 2 != 0 ? 67 : 61) != 61) {
            slot.accept(this.primaryProbe.getToken());
            try {
                ((Object) null).hashCode();
            } catch (Throwable e) {
                throw e;
            }
        } else {
            slot.accept(this.primaryProbe.getToken());
        }
    }

    // Rebuilds a method name from the encoded byte table.
    private static void decodeString(short start, short offset, short size, Object[] out) {
        // Walks the table from index 11 - 7 * offset and produces 10 - 2 * size bytes. The first
        // byte is 80 + 23 * start, and each later one is the previous value minus the next table
        // byte plus one. Seeds 0 give index 11 and 10 bytes; seed 1 gives index 4 and 8 bytes.
        byte[] data = stringBytes;
        int index = 11 - offset * 7;
        int length = 10 - size * 2;
        int value = start * 23 + 80;
        byte[] decoded = new byte[length];
        int last = length - 1;
        int position;
        if (data == null) {
            index++;
            value = last + -value + 1;
            position = 0;
        } else {
            position = 0;
        }
        while (true) {
            decoded[position] = (byte) value;
            if (position == last) {
                // The hibyte constructor maps each byte to a char whose high byte is 0, so values
                // 0 to 255 become chars directly, with no charset involved.
                out[0] = new String(decoded, 0);
                return;
            }
            position++;
            byte delta = data[index];
            index++;
            // The byte cast at the top of the loop keeps only the low 8 bits of this running total
            // in each output byte.
            value = value + -delta + 1;
        }
    }

    /**
     * Package-level route to the private tertiary check.
     */
    static Boolean access$6900(Context context) {
        return tertiaryProbeMismatch(context);
    }

    /**
     * Package-level route to the private runPrimaryProbe.
     */
    static void access$7000(DeviceProbeSupplier supplier, ResultSlot slot) {
        supplier.runPrimaryProbe(slot);
    }

    static {
        // Runs once when the class loads, so the table and key are set before any check decodes a
        // name.
        initStringData();
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as is without
        // a throws clause. The declared RuntimeException return lets callers write throw
        // rethrow(x) to end the path.
        throw (T) thrown;
    }
}
