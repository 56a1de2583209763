/*
 * External account payee with display, primary account and institution names, account and routing
 * numbers, a masked number, account type and confirmation flag.
 */
package com.cylavel.mfm.accounts.json;

public class ExternalAccountPayee
{
    public String key;
    public String displayName;
    public String primaryAccountName;
    public boolean isConfirmed;
    public String accountNumber;
    public String routingNumber;
    public String maskedAccountNumber;
    public String institutionName;
    public AccountType accountType;
}
