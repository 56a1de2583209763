/*
 * Parses user-entered amounts into Double or BigDecimal after clean strips commas, dollar signs
 * and whitespace. Blank or unparsable text gives null from the nullable parsers and 0 from
 * parseDouble.
 */
package com.cylavel.common.lang;

import java.math.BigDecimal;

import javax.annotation.Nullable;

/**
 * Number parsing of user-entered amounts: grouping separators, currency signs and blanks are
 * dropped before parsing.
 */
public final class NumberUtils {
    private NumberUtils() {
    }

    @Nullable
    private static String clean(@Nullable CharSequence s) {
        if (s == null)
            return null;
        // Removes every comma, dollar sign and whitespace character anywhere in the text, so "
        // $1,234.50 " becomes "1234.50".
        String t = s.toString().replaceAll("[,$\\s]", "");
        // Text that was only separators, such as " , ", is treated like null.
        return t.isEmpty() ? null : t;
    }

    /** The number, or null when the text is blank or not a number. */
    @Nullable
    public static Double parseDoubleOrNull(@Nullable CharSequence s) {
        String t = clean(s);
        if (t == null)
            return null;
        try {
            // Double.valueOf also accepts forms such as "1e3" or "NaN".
            return Double.valueOf(t);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The number; blank or invalid text gives 0. */
    public static double parseDouble(@Nullable CharSequence s) {
        Double d = parseDoubleOrNull(s);
        return d == null ? 0d : d;
    }

    @Nullable
    public static BigDecimal parseBigDecimal(@Nullable CharSequence s) {
        String t = clean(s);
        if (t == null)
            return null;
        try {
            // BigDecimal keeps the written scale, so "1,234.50" gives 1234.50 with scale 2.
            return new BigDecimal(t);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
