/*
 * Which balance an account uses as its default, as read by Account's balance getters.
 */
package com.cylavel.mfm.accounts.json;

public enum BalanceType
{
    UNKNOWN,
    AVAILABLE,
    LEDGER
}
