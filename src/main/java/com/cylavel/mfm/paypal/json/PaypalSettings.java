/*
 * Binds a settings response: the fee text and whether a fee applies, plus the funding accounts,
 * countries and saved recipients, each from a capitalized JSON key.
 */
package com.cylavel.mfm.paypal.json;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.cylavel.mfm.MwResponse;

import java.util.List;

public class PaypalSettings extends MwResponse {
 @JsonProperty("FeeDescription")
 public String feeDescription;

 @JsonProperty("IsFeeCharged")
 public boolean isFeeCharged;

 @JsonProperty("Accounts")
 public List<FundingAccount> accounts;

 @JsonProperty("Countries")
 public List<Country2> countries;

 @JsonProperty("Recipients")
 public List<Recipient> recipients;
}
