/*
 * Loan permission flags, plus the limit and minimum-payment message texts.
 */
package com.cylavel.mfm.user_settings.json;

public class LoanSettings {
    public boolean isLoansAllowed;
    public boolean isLoansLimitsAllowed;
    public String loansLimitMessage;
    public String loansMinPaymentMessage;
}
