/*
 * Saving account specifics: a saving type and an optional regD count.
 */
package com.cylavel.mfm.accounts.json;

public class SavingDetails
{
    public SavingType savingType;
    public Integer regDCount;
}
