/*
 * Turns text into numbers, compares floats within a fixed tolerance, and fits a BigInteger's bytes
 * to a set length. Text parsing goes through NumberUtils, and blank or bad input becomes null or
 * 0.
 */
package com.cylavel.common.lang;

import java.math.BigDecimal;
import java.math.BigInteger;

import javax.annotation.Nullable;

/** Number and byte-array conversions. */
public final class ByteArrayUtils {
    /**
     * The tolerance is absolute rather than relative, so it suits values near 1 better than very
     * large or very tiny ones.
     */
    private static final float FLOAT_EPSILON = 1e-6f;

    private ByteArrayUtils() {
    }

    /** The number, or null when the text is blank or not a number. */
    @Nullable
    public static Double toDouble(@Nullable CharSequence s) {
        return NumberUtils.parseDoubleOrNull(s);
    }

    /** The number; blank or invalid text gives 0 (money inputs read an empty field as 0 and validate it). */
    public static BigDecimal toBigDecimal(@Nullable CharSequence s) {
        BigDecimal d = NumberUtils.parseBigDecimal(s);
        return d == null ? BigDecimal.ZERO : d;
    }

    /** The whole number; blank or invalid text gives 0. */
    public static int parseInt(@Nullable CharSequence s) {
        Double d = toDouble(s);
        // intValue truncates toward zero, so "3.9" gives 3 and "-3.9" gives -3.
        return d == null ? 0 : d.intValue();
    }

    public static boolean floatEquals(float a, float b) {
        return Math.abs(a - b) < FLOAT_EPSILON;
    }

    /**
     * The unsigned big-endian bytes of the number, left-padded with zeros or cut from the left
     * to {@code length} bytes.
     */
    public static byte[] toFixedLength(BigInteger value, int length) {
        // toByteArray is two's complement and can add a leading sign byte: 255 gives {0x00, 0xFF},
        // and cutting that to length 1 keeps only 0xFF.
        byte[] bytes = value.toByteArray();
        if (bytes.length == length)
            return bytes;
        byte[] out = new byte[length];
        if (bytes.length > length)
            System.arraycopy(bytes, bytes.length - length, out, 0, length);
        else
            System.arraycopy(bytes, 0, out, length - bytes.length, bytes.length);
        return out;
    }
}
