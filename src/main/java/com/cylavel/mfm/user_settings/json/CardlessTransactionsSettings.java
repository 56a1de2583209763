/*
 * Groups cardless withdrawal options with an ATM locations target string.
 */
package com.cylavel.mfm.user_settings.json;

public class CardlessTransactionsSettings {
    public CardlessWithdrawal withdrawal;
    public String atmLocationsTarget;
}
