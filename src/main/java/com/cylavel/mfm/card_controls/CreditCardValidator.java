/*
 * Matches the number, with spaces and dashes removed, against each type's pattern in declaration
 * order; UNKNOWN has no pattern and is returned when nothing matches.
 */
package com.cylavel.mfm.card_controls;

import java.util.regex.Pattern;

/**
 * Tells the card network from a typed card number by its issuer prefix and length.
 */
public class CreditCardValidator {

    public enum CardType {
        UNKNOWN(null),
        VISA(Pattern.compile("^4\\d{12}(\\d{3})?$")),
        MASTERCARD(Pattern.compile("^(5[1-5]\\d{4}|222[1-9]\\d{2}|22[3-9]\\d{3}|2[3-6]\\d{4}|27[01]\\d{3}|2720\\d{2})\\d{10}$"));

        private final Pattern pattern;

        CardType(Pattern pattern) {
            this.pattern = pattern;
        }

        public static CardType detect(String cardNumber) {
            // "4111 1111 1111 1111" becomes 16 digits starting with 4 and is VISA; VISA takes 13
            // or 16 digits, MASTERCARD 16.
            String digits = cardNumber.replaceAll("[\\s-]", "");
            for (CardType type : values()) {
                if (type.pattern != null && type.pattern.matcher(digits).matches()) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }
}
