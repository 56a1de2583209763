/*
 * Binds the amount breakdown for one payment: the sender's amount, fees, total and currency, and
 * the recipient's amount, fees, amount received and currency, plus an exchange rate and whether to
 * show it.
 */
package com.cylavel.mfm.paypal.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

public class PaymentDisclosureData {

 @JsonProperty("SenderAmount")
 public BigDecimal senderAmount;

 @JsonProperty("SenderFees")
 public BigDecimal senderFees;

 @JsonProperty("SenderTotal")
 public BigDecimal senderTotal;

 @JsonProperty("SenderCurrency")
 public String senderCurrency;

 @JsonProperty("AmountRecipientFromSender")
 public Double amountRecipientFromSender;

 @JsonProperty("RecipientFees")
 public BigDecimal recipientFees;

 @JsonProperty("ActualAmountReceived")
 public BigDecimal actualAmountReceived;

 @JsonProperty("RecipientCurrency")
 public String recipientCurrency;

 /**
  * A primitive boolean, so it stays false when the JSON carries no "DisplayExchangeRate" key.
  */
 @JsonProperty("DisplayExchangeRate")
 public boolean displayExchangeRate;

 @JsonProperty("ExchangeRate")
 public Double exchangeRate;
}
