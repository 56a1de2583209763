/*
 * Binds a response carrying a pay key, a verification id, the amount and fee breakdown, and a
 * payment status, on top of the response fields MwResponse declares.
 */
package com.cylavel.mfm.paypal.json;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.cylavel.mfm.MwResponse;

public class PaymentDisclosure extends MwResponse {

 @JsonProperty("PayKey")
 public String payKey;

 @JsonProperty("VerificationId")
 public String verificationId;

 @JsonProperty("PaymentDisclosureData")
 public PaymentDisclosureData paymentDisclosureData;

 @JsonProperty("Status")
 public PaymentStatus status;
}
