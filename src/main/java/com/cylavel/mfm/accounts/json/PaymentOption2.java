/*
 * Loan payment option with an id, a label, a kind (regular, payoff, due immediately or other) and
 * an amount with its formatted text.
 */
package com.cylavel.mfm.accounts.json;

import java.math.BigDecimal;

public class PaymentOption2
{
    public enum Type
    {
        REGULARPAYMENT,
        PAYOFFAMOUNT,
        PAYMENTDUEIMMEDIATELY,
        OTHERAMOUNT
    }

    public String id;
    public String label;
    public Type type;
    public BigDecimal value;
    public String valueFormatted;
}
