/*
 * Flags choosing which stop-payment fields are enabled, plus an integer range limit.
 */
package com.cylavel.mfm.user_settings.json;

public class CheckStopPaymentSettings {
    public boolean isPayeeEnabled;
    public boolean isAmountEnabled;
    public boolean isRangeEnabled;
    public boolean isReasonEnabled;
    public boolean isConfirmationEnabled;
    public int rangeLimit;
}
