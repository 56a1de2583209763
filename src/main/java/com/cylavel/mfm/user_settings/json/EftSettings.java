/*
 * Transfer options for EFT; the two flags start true, so they stay enabled unless the payload sets
 * them to false.
 */
package com.cylavel.mfm.user_settings.json;

public class EftSettings {
    public boolean isTransferMemoEnabled = true;
    public boolean isExternalAccountsRegistrationEnabled = true;
    public String externalAccountLine1Format;
    public String externalAccountLine2Format;
}
