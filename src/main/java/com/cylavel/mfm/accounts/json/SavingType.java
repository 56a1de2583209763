/*
 * Saving account categories, with UNSPECIFIED when no category is given.
 */
package com.cylavel.mfm.accounts.json;

public enum SavingType
{
    UNSPECIFIED,
    IRA,
    MONEY_MARKET,
    CERTIFICATE_OF_DEPOSIT
}
