/*
 * Transfer flags for memo, Reg D, warnings and amount validation, with a duplicate-warning window
 * in hours and two message texts.
 */
package com.cylavel.mfm.user_settings.json;

public class TransferSettings {
    public boolean isMemoEnabled;
    public boolean isRegDEnabled;
    public boolean isDynamicAmountWarningEnabled;
    public boolean isDuplicatesWarningEnabled;
    public boolean isAmountValidationEnabled;
    public int duplicatesExpirationPeriodInHours;
    public String achConfirmationMessage;
    public String sameDayAchDisclosure;
}
