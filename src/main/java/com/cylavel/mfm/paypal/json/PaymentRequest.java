/*
 * Binds an outgoing payment's recipient, funding account, payment type, amount and memo under
 * capitalized JSON keys. It also picks one contact value for the recipient.
 */
package com.cylavel.mfm.paypal.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

public class PaymentRequest extends PayKeyHolder {
 @JsonProperty("RecipientName")
 public String recipientName;

 @JsonProperty("RecipientEmail")
 public String recipientEmail;

 @JsonProperty("RecipientPhone")
 public String recipientPhone;

 @JsonProperty("RecipientCountryCode")
 public String recipientCountryCode;

 @JsonProperty("Account")
 public FundingAccount account;

 @JsonProperty("PaymentType")
 public PaymentType paymentType;

 @JsonProperty("Amount")
 public BigDecimal amount;

 @JsonProperty("Memo")
 public String memo;

 /**
  * Prefers the email and falls back to the phone: with email null or "" and phone "x", the result
  * is "x". If both are missing, the phone value is returned as it is, which may be null.
  */
 public String getRecipientContact() {
  return hasRecipientEmail() ? recipientEmail : recipientPhone;
 }

 /**
  * StringUtils.isNotEmpty is false for both null and "", so either counts as having no email.
  */
 public boolean hasRecipientEmail() {
  return StringUtils.isNotEmpty(recipientEmail);
 }
}
