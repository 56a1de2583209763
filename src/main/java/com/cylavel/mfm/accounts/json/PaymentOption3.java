/*
 * Payment option from a payment-options response, with an amount, eligibility and modify flags,
 * dynamic-amount and maximum-amount details, a disclaimer, and a type parsed from text.
 */
package com.cylavel.mfm.accounts.json;

import java.math.BigDecimal;

public class PaymentOption3
{
    public enum Type
    {
        // @formatter:off
        UNKNOWN            ("Unknown"),
        OTHER_AMOUNT       ("OtherAmount"),
        REGULAR_PAYMENT    ("RegularPayment"),
        BALANCE_PAYOFF     ("BalancePayoff"),
        MINIMUM            ("Minimum"),
        LAST_STATEMENT     ("LastStatement"),
        OVERDUE            ("Overdue"),
        PRINCIPAL_ONLY     ("PrincipalOnly")
        // @formatter:on
        ;
        final String value;

        Type(String value)
        {
            this.value = value;
        }

        /**
         * Matches the text case-insensitively against each constant's value, so "regularpayment"
         * gives REGULAR_PAYMENT; null or unmatched text gives UNKNOWN, never null.
         */
        static Type fromString(String s)
        {
            for (Type v : Type.values()) {
                if (v.value.equalsIgnoreCase(s)) {
                    return v;
                }
            }
            return UNKNOWN;
        }
    }

    public String id;
    public String displayName;
    public BigDecimal amount;
    public boolean isEligible;
    /** Indicates whether the amount of Mfm Payment Option can be modified */
    public boolean canModify;
    public String dynamicAmountDescription;
    public boolean isDynamicAmount;
    public String disclaimer;
    public String maxAmountWarning;
    public BigDecimal maxAmount;
    public Type type;

    /**
     * Stores the parsed type, so an unrecognised string becomes UNKNOWN instead of failing.
     */
    public void setType(String s)
    {
        type = Type.fromString(s);
    }
}
