/*
 * Carries the values entered to activate a card: number, SSN, CVV2, PIN and card source. The
 * constructor stores them unchanged in parameter order.
 */
package com.cylavel.mfm.card_controls.json;

public class CardActivationData
{
    public String cardNumber;
    public String ssn;
    public String cvv2;
    public String pin;
    public String cardSource;

    public CardActivationData(String cardNumber, String ssn, String cvv2, String pin, String cardSource)
    {
        this.cardNumber = cardNumber;
        this.ssn = ssn;
        this.cvv2 = cvv2;
        this.pin = pin;
        this.cardSource = cardSource;
    }
}
