/*
 * Holds a funding account's id, bank id and account type, each bound by Jackson from a capitalized
 * JSON key.
 */
package com.cylavel.mfm.paypal.json;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.cylavel.mfm.accounts.json.AccountType;

public class FundingAccount {

 @JsonProperty("Id")
 public String id;

 @JsonProperty("BankId")
 public String bankId;

 @JsonProperty("Type")
 public AccountType type;
}
