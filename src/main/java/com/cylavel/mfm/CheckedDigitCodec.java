/*
 * Appends a Luhn check digit, and strips it again only after recomputing it over the rest and
 * finding it equal.
 */
package com.cylavel.mfm;

/**
 * Numeric codes with a trailing Luhn check digit, so a mistyped activation ID is caught before
 * it is used.
 */
public final class CheckedDigitCodec {
    private CheckedDigitCodec() {
    }

    /** The digits followed by their check digit. */
    public static String encodeChecked(String digits) {
        return digits + checkDigit(digits);
    }

    /** The digits without their check digit, or "" when the text is not digits with a valid check digit. */
    public static String decodeChecked(String text) {
        if (text == null || text.length() < 2 || !text.chars().allMatch(Character::isDigit)) {
            return "";
        }
        String digits = text.substring(0, text.length() - 1);
        return checkDigit(digits) == text.charAt(text.length() - 1) ? digits : "";
    }

    /**
     * Doubles every second digit from the right, starting with the last, and subtracts 9 from
     * doubled values over 9. For "12" that gives 2*2=4 plus 1, sum 5, so the digit is 5 and the
     * coded text is "125". The outer % 10 turns a sum ending in 0 into '0' instead of ten.
     */
    private static char checkDigit(String digits) {
        int sum = 0;
        boolean twice = true;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (twice) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            twice = !twice;
        }
        return (char) ('0' + (10 - sum % 10) % 10);
    }
}
