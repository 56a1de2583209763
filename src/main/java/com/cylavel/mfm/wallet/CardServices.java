/*
 * Issues a payment token for a stored card through a one-method interface and its one
 * implementation, which keeps only the card's last digits and expiry next to a fresh random id.
 */
package com.cylavel.mfm.wallet;

import com.cylavel.mfm.wallet.cardservices.PaymentToken;

import java.util.UUID;

/**
 * Card services of the wallet. The tokenizer issues a payment token for a card entered or
 * imported into the wallet; the token is made on the device, as no card network service is at
 * hand.
 */
public final class CardServices {

    /**
     * Private constructor: the class only groups the nested types.
     */
    private CardServices() {
    }

    public interface CardTokenizer {
        PaymentToken tokenize(StoredCard card);
    }

    public static class CardTokenizerImpl implements CardTokenizer {
        @Override
        public PaymentToken tokenize(StoredCard card) {
            // Non-digits are dropped first, so "4111 1111-1111 1234" becomes "4111111111111234".
            String digits = card.number.replaceAll("\\D", "");
            // Keeps the last four digits, "1234" in the example above; a number of four digits or
            // fewer is kept whole.
            String lastDigits = digits.length() > 4 ? digits.substring(digits.length() - 4) : digits;
            // A new random id every time, so tokenizing the same card twice yields two different
            // tokens.
            return new PaymentToken(UUID.randomUUID().toString(), lastDigits, card.expireMonth, card.expireYear);
        }
    }
}
