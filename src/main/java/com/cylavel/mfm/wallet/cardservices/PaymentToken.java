/*
 * Immutable payment token holding a token id, the card's last digits and expiry month and year,
 * all as strings. It can be built from values or read back from settings under four fixed keys,
 * and written to a state bundle under the same keys.
 */
package com.cylavel.mfm.wallet.cardservices;

import com.cylavel.common.lang.ScopedSettings;
import com.cylavel.mfm.StateBundle;

import java.io.Serializable;

/**
 * Token that stands for a stored card in payments, so the card number itself is not handed out;
 * it keeps only the last four digits of the number for display.
 */
public class PaymentToken implements Serializable {
    /**
     * Fixed so serialized tokens stay readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public final String tokenId;
    public final String lastDigits;
    public final String expireMonth;
    public final String expireYear;

    public PaymentToken(String tokenId, String lastDigits, String expireMonth, String expireYear) {
        this.tokenId = tokenId;
        this.lastDigits = lastDigits;
        this.expireMonth = expireMonth;
        this.expireYear = expireYear;
    }

    /**
     * Reads each field by its key; the key names must stay identical to those in saveTo.
     */
    public PaymentToken(ScopedSettings settings) {
        this(settings.getString("tokenId"), settings.getString("lastDigits"),
                settings.getString("expireMonth"), settings.getString("expireYear"));
    }

    /**
     * Writes the four fields under the keys the settings constructor reads.
     */
    public void saveTo(StateBundle bundle) {
        bundle.putString("tokenId", tokenId);
        bundle.putString("lastDigits", lastDigits);
        bundle.putString("expireMonth", expireMonth);
        bundle.putString("expireYear", expireYear);
    }
}
