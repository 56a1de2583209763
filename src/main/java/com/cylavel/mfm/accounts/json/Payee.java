/*
 * Payee identified by a key, account and sub-account numbers and a verification name.
 */
package com.cylavel.mfm.accounts.json;

public class Payee
{
    public String key;
    public String accountNumber;
    public String subAccountNumber;
    public String verificationName;
}
