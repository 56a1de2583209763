package com.welrorel.protection.functional;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.tango.internal.DecodeState;
import app.tango.internal.RuntimeClasses;
import app.tango.internal.ValueGuard;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Iterator;

/**
 * Holds either a value or an error.
 *
 * @param <T> value type
 * @param <E> error type
 */
public final class ResultValue<T, E extends Exception> implements Iterable<T> {
    private static int seedA;
    private static int seedB;
    private static int stateA;
    private static int magicKey;
    private static int stateB;

    static {
        seedA = 0;
        stateA = 0;
        magicKey = -781680319;
        seedB = 1;
        stateB = 1;
    }

    private final E error;
    private final T value;

    public static <T, E extends Exception> ResultValue<T, E> of(T value) {
        ResultValue result = new ResultValue<>(ValueGuard.check(value), null);
        int step = stateA + 95;
        stateB = step % 128;
        if ((step % 2 == 0 ? 15 : 20) != 20) {
            try {
                int trap = 80 / 0;
                return result;
            } catch (Throwable e) {
                throw e;
            }
        }
        return result;
    }

    public static <T, E extends Exception> ResultValue<T, E> ofValue(T value) {
        int step = stateB + 21;
        stateA = step % 128;
        int parity = step % 2;
        ResultValue result = of(value);
        int nextStep = stateB + 45;
        stateA = nextStep % 128;
        int nextParity = nextStep % 2;
        return result;
    }

    public static <T, E extends Exception> ResultValue<T, E> ofError(E error) {
        ResultValue result = new ResultValue<>(null, ValueGuard.check(error));
        int step = stateB + 95;
        stateA = step % 128;
        int parity = step % 2;
        return result;
    }

    private ResultValue(T value, E error) {
        this.value = value;
        this.error = error;
    }

    private boolean hasValue() {
        int step = stateA + 117;
        stateB = step % 128;
        if (step % 2 == 0) {
            T current = this.value;
            int flag;
            try {
                ((Object) null).hashCode();
                flag = current != null ? 67 : 16;
            } catch (Throwable e) {
                throw e;
            }
            if (flag == 16) {
                return false;
            }
        } else if ((this.value != null ? 98 : 46) != 98) {
            return false;
        }
        int nextStep = stateB + 85;
        stateA = nextStep % 128;
        if (nextStep % 2 != 0) {
            try {
                int trap = ((Object[]) null).length;
                return true;
            } catch (Throwable e) {
                throw e;
            }
        }
        return true;
    }

    public final boolean hasError() {
        int step = stateB + 43;
        stateA = step % 128;
        if (step % 2 != 0) {
            E current = this.error;
            int flag;
            try {
                int trap = 65 / 0;
                flag = current != null ? 0 : 1;
            } catch (Throwable e) {
                throw e;
            }
            if (flag != 1) {
                return true;
            }
        } else if (this.error != null) {
            return true;
        }
        int nextStep = stateA + 87;
        stateB = nextStep % 128;
        if ((nextStep % 2 == 0 ? 0 : 1) != 1) {
            try {
                int trap = 87 / 0;
                return false;
            } catch (Throwable e) {
                throw e;
            }
        }
        return false;
    }

    public final <U> ResultValue<U, E> map(TokenMapper<? super T, U> mapper) {
        int step = stateA + 37;
        stateB = step % 128;
        int parity = step % 2;
        if ((this.value != null ? 41 : 70) != 70) {
            int nextStep = stateB + 101;
            stateA = nextStep % 128;
            ResultValue mapped;
            if ((nextStep % 2 != 0 ? 0 : 1) != 1) {
                mapped = of(mapper.apply(this.value));
                try {
                    int trap = ((Object[]) null).length;
                } catch (Throwable e) {
                    throw e;
                }
            } else {
                mapped = of(mapper.apply(this.value));
            }
            return mapped;
        }
        return (ResultValue<U, E>) this;
    }

    public final <U> ResultValue<U, E> flatMap(TokenMapper<? super T, ResultValue<U, E>> mapper) {
        int step = stateA + 3;
        stateB = step % 128;
        int parity = step % 2;
        if ((this.value != null ? 20 : 45) != 45) {
            int nextStep = stateB + 83;
            stateA = nextStep % 128;
            int nextParity = nextStep % 2;
            return mapper.apply(this.value);
        }
        int nextStep = stateB + 37;
        stateA = nextStep % 128;
        if ((nextStep % 2 != 0 ? 53 : 99) != 99) {
            try {
                ((Object) null).hashCode();
                return (ResultValue<U, E>) this;
            } catch (Throwable e) {
                throw e;
            }
        }
        return (ResultValue<U, E>) this;
    }

    public final T orElse(T fallback) {
        int step = stateA + 105;
        stateB = step % 128;
        if ((step % 2 == 0 ? 70 : 14) != 14) {
            T current = this.value;
            int flag;
            try {
                ((Object) null).hashCode();
                flag = current != null ? 28 : 21;
            } catch (Throwable e) {
                throw e;
            }
            if (flag != 21) {
                return this.value;
            }
        } else if (this.value != null) {
            return this.value;
        }
        int nextStep = stateB + 117;
        stateA = nextStep % 128;
        int nextParity = nextStep % 2;
        return fallback;
    }

    public final T recover(TokenMapper<? super E, ? extends T> handler) {
        int step = stateA + 79;
        stateB = step % 128;
        int parity = step % 2;
        int present = 1;
        if ((parity == 0 ? 1 : 0) != 0) {
            T current = this.value;
            try {
                int trap = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
            if (current == null) {
                return handler.apply(this.error);
            }
        } else if ((this.value == null ? 0 : present) == 0) {
            return handler.apply(this.error);
        }
        T current = this.value;
        int nextStep = stateB + 63;
        stateA = nextStep % 128;
        int nextParity = nextStep % 2;
        return current;
    }

    public final BlockingSupplierResult<T> toSequence() {
        int step = stateA + 109;
        stateB = step % 128;
        int parity = step % 2;
        int odd = 0;
        if (parity == 0) {
            T current = this.value;
            int flag;
            try {
                int trap = ((Object[]) null).length;
                flag = current != null ? 1 : 0;
            } catch (Throwable e) {
                throw e;
            }
            if (flag != 1) {
                return BlockingSupplierResult.empty();
            }
        } else if ((this.value != null ? 33 : 13) == 13) {
            return BlockingSupplierResult.empty();
        }
        int nextStep = stateB + 59;
        stateA = nextStep % 128;
        int nextParity = nextStep % 2 == 0 ? 1 : odd;
        BlockingSupplierResult result = BlockingSupplierResult.of(this.value);
        if (nextParity != 1) {
            try {
                int trap = ((Object[]) null).length;
                return result;
            } catch (Throwable e) {
                throw e;
            }
        }
        return result;
    }

    public final ResultValue<T, E> ifPresent(Receiver<? super T> receiver) {
        int step = stateA + 61;
        stateB = step % 128;
        int parity = step % 2;
        if ((this.value != null ? 1 : 0) != 0) {
            int nextStep = stateB + 123;
            stateA = nextStep % 128;
            if ((nextStep % 2 != 0 ? 72 : 98) != 72) {
                receiver.accept(this.value);
            } else {
                receiver.accept(this.value);
                try {
                    ((Object) null).hashCode();
                } catch (Throwable e) {
                    throw e;
                }
            }
        }
        return this;
    }

    public final T getOrThrow() {
        try {
            int step = stateB + 87;
            stateA = step % 128;
            int parity = step % 2;
            int even = 0;
            if ((parity != 0 ? 0 : 1) != 1) {
                T current = this.value;
                try {
                    int trap = ((Object[]) null).length;
                } catch (Throwable e) {
                    throw (E) e;
                }
                if (current == null) {
                    throw this.error;
                }
            } else if ((this.value != null ? 0 : 1) != 0) {
                throw this.error;
            }
            int nextStep = stateA + 45;
            stateB = nextStep % 128;
            int nextParity = nextStep % 2;
            T current = this.value;
            int lastStep = stateA + 53;
            stateB = lastStep % 128;
            if ((lastStep % 2 != 0 ? 1 : even) != 0) {
                return current;
            }
            try {
                int trap = ((Object[]) null).length;
                return current;
            } catch (Throwable e) {
                throw (E) e;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    @Override
    public final Iterator<T> iterator() {
        int step = stateA + 95;
        stateB = step % 128;
        int nextStep;
        if ((step % 2 == 0 ? 12 : 31) != 31) {
            boolean present = hasValue();
            try {
                int trap = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
            if (present) {
                nextStep = stateB + 87;
                stateA = nextStep % 128;
                int nextParity = nextStep % 2;
                return Collections.singletonList(this.value).iterator();
            }
        } else if (hasValue()) {
            nextStep = stateB + 87;
            stateA = nextStep % 128;
            int nextParity = nextStep % 2;
            return Collections.singletonList(this.value).iterator();
        }
        Iterator iterator = Collections.emptyList().iterator();
        int lastStep = stateB + 5;
        stateA = lastStep % 128;
        if ((lastStep % 2 != 0 ? 9 : 45) != 45) {
            try {
                int trap = ((Object[]) null).length;
                return iterator;
            } catch (Throwable e) {
                throw e;
            }
        }
        return iterator;
    }

    @Override
    public final boolean equals(Object other) {
        int step = stateA + 51;
        stateB = step % 128;
        if ((step % 2 == 0 ? 17 : 7) != 17) {
            if ((this == other ? 25 : 80) == 25) {
                return true;
            }
        } else {
            int same;
            try {
                int trap = 70 / 0;
                same = this == other ? 1 : 0;
            } catch (Throwable e) {
                throw e;
            }
            if (same == 1) {
                return true;
            }
        }
        if ((other != null ? 21 : 48) != 48 && (getClass() != other.getClass() ? 93 : 66) == 66) {
            ResultValue that = (ResultValue) other;
            T current = this.value;
            if (current != null) {
                int nextStep = stateA + 103;
                stateB = nextStep % 128;
                int failStep;
                if (nextStep % 2 == 0) {
                    boolean equal = current.equals(that.value);
                    try {
                        int trap = ((Object[]) null).length;
                    } catch (Throwable e) {
                        throw e;
                    }
                    if (!equal) {
                        failStep = stateB + 113;
                        stateA = failStep % 128;
                        int failParity = failStep % 2;
                        return false;
                    }
                } else if (!current.equals(that.value)) {
                    failStep = stateB + 113;
                    stateA = failStep % 128;
                    int failParity = failStep % 2;
                    return false;
                }
            } else if (that.value != null) {
                return false;
            }
            if ((this.error != null ? 0 : 1) != 0) {
                if (that.error == null) {
                    int lastStep = stateB + 123;
                    stateA = lastStep % 128;
                    if (lastStep % 2 != 0) {}
                    return true;
                }
                return false;
            }
            return this.error.equals(that.error);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int step = stateB + 33;
        stateA = step % 128;
        int parity = step % 2;
        T current = this.value;
        int errorHash = 0;
        int valueHash;
        if (current != null) {
            int nextStep = stateB + 77;
            stateA = nextStep % 128;
            int nextParity = nextStep % 2;
            valueHash = this.value.hashCode();
        } else {
            valueHash = 0;
        }
        int scaled = valueHash * 31;
        if ((this.error != null ? 12 : 79) == 12) {
            int errorStep = stateB + 69;
            stateA = errorStep % 128;
            int errorParity = errorStep % 2;
            errorHash = this.error.hashCode();
        }
        int hash = scaled + errorHash;
        int lastStep = stateB + 103;
        stateA = lastStep % 128;
        if ((lastStep % 2 != 0 ? 62 : 36) != 36) {
            try {
                int trap = ((Object[]) null).length;
                return hash;
            } catch (Throwable e) {
                throw e;
            }
        }
        return hash;
    }

    @Override
    public final String toString() {
        int step = stateA + 9;
        stateB = step % 128;
        describeError: {
            if ((step % 2 == 0 ? 0 : 1) != 1) {
                boolean present = hasValue();
                try {
                    int trap = ((Object[]) null).length;
                } catch (Throwable e) {
                    throw e;
                }
                if (!present) {
                    break describeError;
                }
            } else if (!hasValue()) {
                break describeError;
            }
            StringBuilder builder = new StringBuilder();
            int length = (ViewConfiguration.getScrollBarSize() >> 8) + 3;
            int offset = Color.red(0) + 225;
            int rotation = 1 - (byte) KeyEvent.getModifierMetaStateMask();
            Object[] decoded = new Object[1];
            decodeChars(true, "\u0004\uffe8\u0014", length, offset, rotation, decoded);
            StringBuilder prefixed = builder.append(((String) decoded[0]).intern()).append(this.value);
            int suffixLength = KeyEvent.normalizeMetaState(0) + 1;
            int suffixOffset = TextUtils.lastIndexOf("", '0', 0) + 248;
            int suffixRotation = Color.rgb(0, 0, 0) + 16777217;
            Object[] suffix = new Object[1];
            decodeChars(false, "\0", suffixLength, suffixOffset, suffixRotation, suffix);
            return prefixed.append(((String) suffix[0]).intern()).toString();
        }
        StringBuilder builder = new StringBuilder();
        int length = 4 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
        int offset = TextUtils.indexOf("", '0', 0) + 228;
        double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
        int rotation = (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1) + 4;
        Object[] decoded = new Object[1];
        decodeChars(true, "\u0012\t\t\uffdc", length, offset, rotation, decoded);
        StringBuilder prefixed = builder.append(((String) decoded[0]).intern()).append(this.error);
        int suffixLength = 1 - (KeyEvent.getMaxKeyCode() >> 16);
        long threadTime = SystemClock.currentThreadTimeMillis();
        int suffixOffset = (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) + 246;
        int suffixRotation = (ViewConfiguration.getTapTimeout() >> 16) + 1;
        Object[] suffix = new Object[1];
        decodeChars(false, "\0", suffixLength, suffixOffset, suffixRotation, suffix);
        String text = prefixed.append(((String) suffix[0]).intern()).toString();
        int lastStep = stateB + 47;
        stateA = lastStep % 128;
        int lastParity = lastStep % 2;
        return text;
    }

    // Decodes an encoded string literal into out[0] through reflectively loaded helpers.
    private static void decodeChars(boolean reverse, String encoded, int length, int offset, int rotation, Object[] out) {
        try {
            Object source;
            if (encoded != null) {
                int step = seedA + 89;
                seedB = step % 128;
                if ((step % 2 == 0 ? 10 : 83) != 10) {
                    source = encoded.toCharArray();
                } else {
                    source = encoded.toCharArray();
                    try {
                        ((Object) null).hashCode();
                    } catch (Throwable e) {
                        throw e;
                    }
                }
            } else {
                source = encoded;
            }
            char[] chars = (char[]) source;
            DecodeState state = new DecodeState();
            char[] result = new char[length];
            state.index = 0;
            while (state.index < length) {
                int loopStep = seedA + 9;
                seedB = loopStep % 128;
                int loopParity = loopStep % 2;
                state.current = chars[state.index];
                result[state.index] = (char) (offset + state.current);
                int position = state.index;
                char shifted = result[position];
                int key = magicKey;
                char decodedChar;
                try {
                    Object[] args = new Object[2];
                    args[1] = key;
                    args[0] = (int) shifted;
                    Object method = RuntimeClasses.methodCache.get(1739674367);
                    if (method == null) {
                        int nameLength = 19 - (ViewConfiguration.getTouchSlop() >> 8);
                        int nameOffset = Gravity.getAbsoluteGravity(0, 0) + 1255;
                        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                        method = ((Class) RuntimeClasses.loadClass(nameLength, nameOffset,
                                (char) (1 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1))))
                                .getMethod("b", int.class, int.class);
                        RuntimeClasses.methodCache.put(1739674367, method);
                    }
                    decodedChar = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                result[position] = decodedChar;
                try {
                    Object[] args = new Object[2];
                    args[1] = state;
                    args[0] = state;
                    Object method = RuntimeClasses.methodCache.get(865700242);
                    if (method == null) {
                        method = ((Class) RuntimeClasses.loadClass((ViewConfiguration.getTapTimeout() >> 16) + 38,
                                388 - Color.alpha(0), (char) (42353 - TextUtils.getTrimmedLength(""))))
                                .getMethod("a", Object.class, Object.class);
                        RuntimeClasses.methodCache.put(865700242, method);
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
            if ((rotation > 0 ? 83 : 37) == 83) {
                state.shift = rotation;
                char[] copy = new char[length];
                System.arraycopy(result, 0, copy, 0, length);
                System.arraycopy(copy, 0, result, length - state.shift, state.shift);
                System.arraycopy(copy, state.shift, result, 0, length - state.shift);
                int rotateStep = seedA + 23;
                seedB = rotateStep % 128;
                int rotateParity = rotateStep % 2;
            }
            if (reverse) {
                int reverseStep = seedB + 115;
                seedA = reverseStep % 128;
                int reverseParity = reverseStep % 2;
                char[] reversed = new char[length];
                state.index = 0;
                while (state.index < length) {
                    int loopStep = seedA + 117;
                    seedB = loopStep % 128;
                    int loopParity = loopStep % 2;
                    reversed[state.index] = result[length - state.index - 1];
                    try {
                        Object[] args = new Object[2];
                        args[1] = state;
                        args[0] = state;
                        Object method = RuntimeClasses.methodCache.get(865700242);
                        if (method == null) {
                            int nameLength = 38 - Color.argb(0, 0, 0, 0);
                            int nameOffset = View.MeasureSpec.getSize(0) + 388;
                            float pointLength = PointF.length(0.0F, 0.0F);
                            method = ((Class) RuntimeClasses.loadClass(nameLength, nameOffset,
                                    (char) ((pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) + 42353)))
                                    .getMethod("a", Object.class, Object.class);
                            RuntimeClasses.methodCache.put(865700242, method);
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
                result = reversed;
            }
            out[0] = new String(result);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
