/*
 * Jackson-mapped account eligible for remote deposit, read from capitalized JSON keys; its three
 * strings start empty, and type and deposit properties stay null until set.
 */
package com.cylavel.mfm.rdc.json;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.cylavel.mfm.accounts.json.AccountType;

public class RdcAccount
{
    @JsonProperty("Id")
    public String accountId = "";

    @JsonProperty("BankId")
    public String bankId = "";

    @JsonProperty("SelectionName")
    public String selectionName = "";

    @JsonProperty("AccountType")
    public AccountType accountType;

    @JsonProperty("RdcProperties")
    public RdcProperties rdcProperties;
}
