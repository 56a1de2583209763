/*
 * Binds a payment response with the funds availability date, its disclaimer text and a flag saying
 * whether the date was given.
 */
package com.cylavel.mfm.paypal.json;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.cylavel.mfm.MwResponse;
import com.cylavel.mfm.TransactionStatus;

import java.util.Date;

public class PaymentResult extends MwResponse {

 @JsonProperty("FundsAvailabilityDate")
 public Date fundsAvailabilityDate;

 @JsonProperty("FundsAvailabilityDateDisclaimerText")
 public String fundsAvailabilityDateDisclaimerText;

 @JsonProperty("FundsAvailabilityDateSpecified")
 public boolean fundsAvailabilityDateSpecified;

 /**
  * Only an exact, case-sensitive "Error" in the inherited messageSeverity gives FAILED. Any other
  * value, including null or "Warning", gives SUCCESS.
  */
 public TransactionStatus getPaymentExecStatus() {
  return "Error".equals(messageSeverity)
   ? TransactionStatus.FAILED
   : TransactionStatus.SUCCESS;
 }
}
