/*
 * Holds a single value or nothing, with a null value field meaning nothing, and offers creation
 * (of, ofNullable, empty), tests, transforms (map, flatMap, or) and extraction (get, orElse,
 * orElseGet, orNull, ifPresent, iterator). empty() and ofNullable(null) return the shared EMPTY
 * instance, so empty() never allocates. Most methods also step the static counters flowSeed and
 * flowCounter by a constant modulo 128 and branch on the parity; these counters are shared by
 * every instance and thread. toString alone builds its text through decodeString, which transforms
 * characters through reflectively loaded methods.
 */
package com.welrorel.protection.functional;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import app.tango.internal.Checks;
import app.tango.internal.CipherState;
import app.tango.internal.ReflectionCache;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

// Holds a value that may be absent.
public final class OptionalValue<T> implements Iterable<T> {
    /**
     * sequenceA and sequenceB are stepped only inside decodeString, in the same modulo-128 way as
     * flowSeed and flowCounter.
     */
    private static int sequenceA;
    private static int sequenceB = 1;
    /**
     * Passed together with each character to the reflective transform in decodeString; it is set
     * by initKeySeed during class initialization.
     */
    private static int keySeed;
    private static int flowSeed = 1;
    /**
     * The single instance behind every empty() result; map and flatMap on it return the same
     * object retyped.
     */
    private static final OptionalValue<Object> EMPTY;
    /**
     * Created once and thrown by get on every empty call, so its stack trace records class
     * initialization, not the failing get.
     */
    private static final NoSuchElementException NO_VALUE;
    private static int flowCounter;
    /**
     * Null exactly when the instance is empty; presence tests and accessors check this field
     * directly or through isPresent.
     */
    private final T value;

    static {
        // Runs first, so keySeed is set before anything decodes; EMPTY and NO_VALUE are assigned
        // before any static method can hand them out.
        initKeySeed();
        EMPTY = new OptionalValue<>(null);
        NO_VALUE = new NoSuchElementException();
        // Worked example: flowSeed starts at 1, so i is 66 and flowCounter becomes 66; 66 is even,
        // which selects the plain path.
        int i = flowSeed + 65;
        flowCounter = i % 128;
        if ((i % 2 != 0 ? 0 : 1) != 1) {
            try {
                int i1 = 61 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    // Decodes an obfuscated string; the result is stored in objArr[0].
    private static void decodeString(boolean z, String str, int i, int i2, int i3, Object[] objArr) {
        try {
            int i4 = sequenceB + 85;
            sequenceA = i4 % 128;
            int i5 = i4 % 2;
            // The output length is the parameter i, not the input length, so str must be non-null
            // and hold at least i characters whenever i is positive, or indexing fails.
            char[] charArray = str != null ? str.toCharArray() : null;
            CipherState state = new CipherState();
            char[] cArr = new char[i];
            state.height = 0;
            // Each pass offsets one character by i2, then replaces it with the result of a cached
            // reflective method called with that character and keySeed.
            while (state.height < i) {
                int i6 = sequenceB + 7;
                sequenceA = i6 % 128;
                int i7 = i6 % 2;
                state.depth = charArray[state.height];
                cArr[state.height] = (char) (i2 + state.depth);
                int index = state.height;
                char c = cArr[index];
                int seed = keySeed;
                char decoded;
                try {
                    Object[] objArr2 = {Integer.valueOf(c), Integer.valueOf(seed)};
                    // The Method is fetched from ReflectionCache.methodCache under a fixed key and
                    // loaded and stored only on a miss, so later characters skip the class lookup.
                    Method method = (Method) ReflectionCache.methodCache.get(1739674367);
                    if (method == null) {
                        method = ((Class) ReflectionCache.loadClass(AndroidCharacter.getMirror('0') - 29, Gravity.getAbsoluteGravity(0, 0) + 1255, (char) (-1 - TextUtils.lastIndexOf("", '0', 0, 0)))).getMethod("", int.class, int.class);
                        ReflectionCache.methodCache.put(1739674367, method);
                    }
                    decoded = (Character) method.invoke(null, objArr2);
                } catch (Throwable th) {
                    // Method.invoke wraps the target's exception in InvocationTargetException;
                    // rethrowing the cause propagates what the target itself threw.
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
                cArr[index] = decoded;
                try {
                    // Nothing else in this loop changes state.height, so the loop ends only
                    // because this reflective call on state advances it.
                    Object[] objArr3 = {state, state};
                    Method method2 = (Method) ReflectionCache.methodCache.get(865700242);
                    if (method2 == null) {
                        method2 = ((Class) ReflectionCache.loadClass(View.resolveSize(0, 0) + 38, 388 - (android.os.Process.myTid() >> 22), (char) (42353 - TextUtils.getTrimmedLength("")))).getMethod("", Object.class, Object.class);
                        ReflectionCache.methodCache.put(865700242, method2);
                    }
                    method2.invoke(null, objArr3);
                } catch (Throwable th2) {
                    Throwable cause2 = th2.getCause();
                    if (cause2 != null) {
                        throw cause2;
                    }
                    throw th2;
                }
            }
            // Rotates left by i3 positions, and the arraycopy bounds require 0 < i3 <= i; for i =
            // 5 and i3 = 2, "abcde" becomes "cdeab".
            if ((i3 > 0 ? 1 : 0) != 0) {
                int i6 = sequenceA + 81;
                sequenceB = i6 % 128;
                int i7 = i6 % 2;
                state.width = i3;
                char[] cArr2 = new char[i];
                System.arraycopy(cArr, 0, cArr2, 0, i);
                System.arraycopy(cArr2, 0, cArr, i - state.width, state.width);
                System.arraycopy(cArr2, state.width, cArr, 0, i - state.width);
            }
            // When z is true the buffer is reversed, with cArr3[k] = cArr[i - k - 1], so "cdeab"
            // would become "baedc".
            if ((z ? 0 : 1) == 0) {
                char[] cArr3 = new char[i];
                state.height = 0;
                while (state.height < i) {
                    int i6 = sequenceB + 37;
                    sequenceA = i6 % 128;
                    int i7 = i6 % 2;
                    cArr3[state.height] = cArr[(i - state.height) - 1];
                    // As in the first loop, this reflective call is what moves state.height
                    // forward.
                    try {
                        Object[] objArr4 = {state, state};
                        Method method3 = (Method) ReflectionCache.methodCache.get(865700242);
                        if (method3 == null) {
                            int i8 = 37 - ImageFormat.getBitsPerPixel(0);
                            int i9 = 388 - (ViewConfiguration.getLongPressTimeout() >> 16);
                            float length = PointF.length(0.0F, 0.0F);
                            method3 = ((Class) ReflectionCache.loadClass(i8, i9, (char) ((length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 42353))).getMethod("", Object.class, Object.class);
                            ReflectionCache.methodCache.put(865700242, method3);
                        }
                        method3.invoke(null, objArr4);
                    } catch (Throwable th3) {
                        Throwable cause3 = th3.getCause();
                        if (cause3 != null) {
                            throw cause3;
                        }
                        throw th3;
                    }
                    int i10 = sequenceB + 109;
                    sequenceA = i10 % 128;
                    int i11 = i10 % 2;
                }
                cArr = cArr3;
            }
            // The single result goes into objArr[0], so callers pass a one-element array and read
            // it back.
            objArr[0] = new String(cArr);
        } catch (Throwable th4) {
            // Any throwable, checked or not, leaves through rethrow$ without being wrapped.
            throw rethrow$(th4);
        }
    }

    /**
     * Package-visible so the static initializer can call it; decodeString reads keySeed, so this
     * has to run before any decoding.
     */
    static void initKeySeed() {
        keySeed = -781680241;
    }

    /**
     * Throws th unchanged: the unchecked cast to T is erased, so checked exceptions pass without a
     * throws clause, and the RuntimeException return type only lets callers write throw
     * rethrow$(th).
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable th) throws T {
        throw (T) th;
    }

    /**
     * Private, so instances come only from of and the EMPTY constant.
     */
    private OptionalValue(T t) {
        this.value = t;
    }

    /**
     * Passes t through Checks.requireNonNull before storing it and builds a new instance;
     * afterwards flowSeed becomes flowCounter + 77 modulo 128.
     */
    public static <T> OptionalValue<T> of(T t) {
        OptionalValue<T> optional = new OptionalValue<>(Checks.requireNonNull(t));
        int i = flowCounter + 77;
        flowSeed = i % 128;
        int i2 = i % 2;
        return optional;
    }

    /**
     * Chooses on t == null: null yields the shared empty() instance, and anything else goes
     * through of.
     */
    public static <T> OptionalValue<T> ofNullable(T t) {
        // Worked example: flowCounter 66 gives i = 179 and flowSeed 51; 179 is odd, so the else-if
        // branch tests t directly.
        int i = flowCounter + 113;
        flowSeed = i % 128;
        l1: {
            if (i % 2 == 0) {
                int i1;
                try {
                    int length = ((Object[]) null).length;
                    i1 = t != null ? 97 : 43;
                } catch (Throwable e) {
                    throw e;
                }
                if (i1 != 97) {
                    break l1;
                }
            } else if (t == null) {
                break l1;
            }
            OptionalValue<T> present = of(t);
            int i1 = flowCounter + 103;
            flowSeed = i1 % 128;
            if (i1 % 2 == 0) {
                try {
                    int length = ((Object[]) null).length;
                    return present;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return present;
        }
        OptionalValue<T> token = empty();
        int i1 = flowCounter + 7;
        flowSeed = i1 % 128;
        if ((i1 % 2 == 0 ? 55 : 90) != 90) {
            try {
                ((Object) null).hashCode();
                return token;
            } catch (Throwable e) {
                throw e;
            }
        }
        return token;
    }

    /**
     * Every return hands back EMPTY cast to the caller's type, which works for any T because an
     * empty instance holds no value.
     */
    public static <T> OptionalValue<T> empty() {
        int i = flowSeed + 39;
        flowCounter = i % 128;
        int i2 = i % 2;
        OptionalValue optional = EMPTY;
        int i3 = flowSeed + 121;
        flowCounter = i3 % 128;
        if ((i3 % 2 != 0 ? 4 : 0) != 0) {
            try {
                int length = ((Object[]) null).length;
                return optional;
            } catch (Throwable e) {
                throw e;
            }
        }
        return optional;
    }

    public final boolean isPresent() {
        int i = flowSeed + 69;
        flowCounter = i % 128;
        int i2 = i % 2;
        // Trace: a null value yields '*', which differs from '"', so false is returned; a non-null
        // value yields '"' and reaches true.
        if ((this.value != null ? '\"' : '*') != '\"') {
            return false;
        }
        int i3 = flowSeed + 117;
        flowCounter = i3 % 128;
        int i4 = i3 % 2;
        return true;
    }

    public final boolean isEmpty() {
        int i = flowCounter + 101;
        flowSeed = i % 128;
        int i2 = i % 2;
        // The inverse of isPresent: a null value gives '^', which is not '@', so true is returned.
        if ((this.value == null ? '^' : '@') != '@') {
            int i3 = flowCounter + 117;
            flowSeed = i3 % 128;
            int i4 = i3 % 2;
            return true;
        }
        int i3 = flowCounter + 43;
        flowSeed = i3 % 128;
        int i4 = i3 % 2;
        return false;
    }

    /**
     * An empty instance is returned as itself, retyped, without calling the mapper; otherwise the
     * mapper's result is wrapped by of, so a null result reaches Checks.requireNonNull instead of
     * yielding empty.
     */
    public final <U> OptionalValue<U> map(TokenMapper<? super T, ? extends U> tokenMapper) {
        int i = flowSeed + 49;
        flowCounter = i % 128;
        int i1 = i % 2;
        int i2 = 0;
        if (i1 != 0) {
            T t = this.value;
            int i3;
            try {
                int length = ((Object[]) null).length;
                i3 = t == null ? 1 : i2;
            } catch (Throwable e) {
                throw e;
            }
            if (i3 != 0) {
                return (OptionalValue<U>) this;
            }
        } else if ((this.value == null ? 1 : i2) == 1) {
            return (OptionalValue<U>) this;
        }
        OptionalValue<U> mapped = of(tokenMapper.apply(this.value));
        int i3 = flowSeed + 45;
        flowCounter = i3 % 128;
        int i4 = i3 % 2;
        return mapped;
    }

    public final <U> OptionalValue<U> flatMap(TokenMapper<? super T, OptionalValue<U>> tokenMapper) {
        // Trace: a non-null value gives '\\', which is not '`', so the mapper runs and its
        // OptionalValue is returned without wrapping; an empty instance returns itself retyped and
        // the mapper is not called.
        if ((this.value != null ? '\\' : '`') != '`') {
            OptionalValue<U> mapped = tokenMapper.apply(this.value);
            int i = flowSeed + 33;
            flowCounter = i % 128;
            int i2 = i % 2;
            return mapped;
        }
        int i = flowSeed + 39;
        flowCounter = i % 128;
        int i2 = i % 2;
        return (OptionalValue<U>) this;
    }

    /**
     * The supplier is called only when this instance is empty, and its result is returned as it
     * is.
     */
    public final OptionalValue<T> or(ValueSupplier<OptionalValue<T>> supplier) {
        int i = flowCounter + 119;
        flowSeed = i % 128;
        if (i % 2 == 0) {
            boolean present = isPresent();
            int i1;
            try {
                int length = ((Object[]) null).length;
                i1 = present ? 88 : 6;
            } catch (Throwable e) {
                throw e;
            }
            if (i1 == 88) {
                return this;
            }
        } else if ((isPresent() ? 'C' : '/') != '/') {
            return this;
        }
        OptionalValue<T> other = supplier.get();
        int i2 = flowCounter + 57;
        flowSeed = i2 % 128;
        int i3 = i2 % 2;
        return other;
    }

    /**
     * Returns t only when empty; t is never checked, so null works as a fallback.
     */
    public final T orElse(T t) {
        int i = flowSeed + 67;
        flowCounter = i % 128;
        int i2 = i % 2;
        if (this.value == null) {
            return t;
        }
        int i3 = flowCounter + 1;
        flowSeed = i3 % 128;
        T t2;
        if ((i3 % 2 == 0 ? 'J' : (char) 4) == 4) {
            t2 = this.value;
        } else {
            t2 = this.value;
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        }
        int i4 = flowSeed + 111;
        flowCounter = i4 % 128;
        if ((i4 % 2 != 0 ? 'U' : '1') != 'U') {
            return t2;
        }
        try {
            ((Object) null).hashCode();
            return t2;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * The supplier runs only when the value is null, and whatever it returns, null included, is
     * returned.
     */
    public final T orElseGet(ValueSupplier<? extends T> supplier) {
        int i = flowSeed + 13;
        flowCounter = i % 128;
        int i1 = i % 2;
        int i2 = 0;
        if (i1 != 0) {
            T t = this.value;
            int i3;
            try {
                int i4 = 8 / 0;
                i3 = t != null ? 9 : 10;
            } catch (Throwable e) {
                throw e;
            }
            if (i3 == 9) {
                return this.value;
            }
        } else if ((this.value == null ? 1 : i2) != 1) {
            return this.value;
        }
        T token = supplier.get();
        int i3 = flowSeed + 35;
        flowCounter = i3 % 128;
        if (i3 % 2 != 0) {
            try {
                int length = ((Object[]) null).length;
                return token;
            } catch (Throwable e) {
                throw e;
            }
        }
        return token;
    }

    /**
     * Returns the value, or null when empty, without consulting a fallback.
     */
    public final T orNull() {
        int i = flowSeed + 119;
        flowCounter = i % 128;
        T t;
        if ((i % 2 != 0 ? '2' : '\"') == '\"') {
            t = this.value;
        } else {
            t = this.value;
            try {
                ((Object) null).hashCode();
            } catch (Throwable e) {
                throw e;
            }
        }
        return t;
    }

    /**
     * The receiver is called at most once and only with a non-null value; this is returned either
     * way, for chaining.
     */
    public final OptionalValue<T> ifPresent(Receiver<? super T> receiver) {
        int i = flowSeed + 117;
        flowCounter = i % 128;
        l1: {
            if (i % 2 != 0) {
                T t = this.value;
                int i2;
                try {
                    ((Object) null).hashCode();
                    i2 = t != null ? 90 : 67;
                } catch (Throwable e) {
                    throw e;
                }
                if (i2 == 67) {
                    break l1;
                }
            } else if (this.value == null) {
                break l1;
            }
            receiver.accept(this.value);
            int i2 = flowCounter + 123;
            flowSeed = i2 % 128;
            int i3 = i2 % 2;
        }
        int i2 = flowCounter + 53;
        flowSeed = i2 % 128;
        if ((i2 % 2 == 0 ? 65 : 97) != 65) {
            return this;
        }
        try {
            int i3 = 46 / 0;
            return this;
        } catch (Throwable e) {
            throw e;
        }
    }

    public final T get() {
        // An empty instance throws the preallocated NO_VALUE, because '6' differs from 'c';
        // otherwise the stored value is returned.
        if ((this.value != null ? 'c' : '6') != 'c') {
            throw NO_VALUE;
        }
        int i = flowSeed + 113;
        flowCounter = i % 128;
        T t;
        if ((i % 2 != 0 ? 1 : 0) != 0) {
            t = this.value;
            try {
                ((Object) null).hashCode();
            } catch (Throwable e) {
                throw e;
            }
        } else {
            t = this.value;
        }
        int i2 = flowCounter + 65;
        flowSeed = i2 % 128;
        int i3 = i2 % 2;
        return t;
    }

    @Override // java.lang.Iterable
    public final Iterator<T> iterator() {
        int i = flowCounter + 11;
        flowSeed = i % 128;
        int i1 = i % 2;
        if ((isPresent() ? 84 : 29) != 84) {
            Iterator<T> it = Collections.<T>emptyList().iterator();
            int i2 = flowSeed + 17;
            flowCounter = i2 % 128;
            if ((i2 % 2 != 0 ? 64 : 3) != 3) {
                try {
                    int length = ((Object[]) null).length;
                    return it;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return it;
        }
        int i2 = flowCounter + 117;
        flowSeed = i2 % 128;
        int i3 = i2 % 2;
        return Collections.singletonList(this.value).iterator();
    }

    @Override
    public final boolean equals(Object obj) {
        int i = flowSeed + 55;
        flowCounter = i % 128;
        int i2 = i % 2;
        if ((this == obj ? 1 : 0) != 1) {
            if ((obj != null ? 52 : 48) != 48 && (getClass() != obj.getClass() ? 0 : 1) == 1) {
                OptionalValue<?> other = (OptionalValue<?>) obj;
                if (this.value != null) {
                    int i3 = flowSeed + 33;
                    flowCounter = i3 % 128;
                    int i4 = i3 % 2;
                    return this.value.equals(other.value);
                }
                if (other.value == null) {
                    return true;
                }
            }
            return false;
        }
        int i3 = flowCounter + 101;
        flowSeed = i3 % 128;
        if ((i3 % 2 == 0 ? 0 : 1) != 0) {
            return true;
        }
        try {
            int i4 = 93 / 0;
            return true;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final int hashCode() {
        int i = flowSeed + 39;
        flowCounter = i % 128;
        int i2 = i % 2;
        if ((this.value != null ? 1 : 0) != 1) {
            int i3 = flowSeed + 113;
            flowCounter = i3 % 128;
            int i4 = i3 % 2;
            return 0;
        }
        return this.value.hashCode();
    }

    @Override
    public final String toString() {
        int i = flowSeed + 53;
        flowCounter = i % 128;
        int i1 = i % 2;
        if (isPresent()) {
            StringBuilder sb = new StringBuilder();
            // The length, offset and rotation arguments are computed from platform calls, and each
            // decodeString result is interned so repeated calls share one String object for the
            // same text.
            long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
            int i2 = (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 4;
            int i3 = KeyEvent.keyCodeFromString("") + 285;
            int i4 = (ViewConfiguration.getTouchSlop() >> 8) + 2;
            Object[] objArr = new Object[1];
            decodeString(true, "", i2, i3, i4, objArr);
            StringBuilder append = sb.append(((String) objArr[0]).intern()).append(this.value);
            int i5 = 1 - Color.alpha(0);
            int i6 = 305 - (ViewConfiguration.getEdgeSlop() >> 16);
            int i7 = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 1;
            Object[] objArr2 = new Object[1];
            decodeString(true, "", i5, i6, i7, objArr2);
            String result = append.append(((String) objArr2[0]).intern()).toString();
            int i8 = flowSeed + 121;
            flowCounter = i8 % 128;
            int i9 = i8 % 2;
            return result;
        }
        // Same pattern for the empty text, but z is false, so the reversal step does not run.
        int i2 = ExpandableListView.getPackedPositionGroup(0L) + 4;
        int i3 = TextUtils.lastIndexOf("", '0') + 281;
        int i4 = 3 - (ViewConfiguration.getWindowTouchSlop() >> 8);
        Object[] objArr3 = new Object[1];
        decodeString(false, "", i2, i3, i4, objArr3);
        return ((String) objArr3[0]).intern();
    }
}
