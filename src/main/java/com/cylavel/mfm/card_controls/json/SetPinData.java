/*
 * Immutable values needed to set a card PIN: card id, SSN, PIN and CVV2.
 */
package com.cylavel.mfm.card_controls.json;

public class SetPinData
{
    public final String cardId;
    public final String ssn;
    public final String pin;
    public final String cvv2;

    /**
     * Parameter order differs from field order: cvv2 comes before pin and ssn comes last, so
     * callers must pass arguments in this order.
     */
    public SetPinData(String cardId, String cvv2, String pin, String ssn)
    {
        this.cardId = cardId;
        this.ssn = ssn;
        this.pin = pin;
        this.cvv2 = cvv2;
    }
}
