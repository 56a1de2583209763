/*
 * Adds a history entry's timestamp, status, rule message, description and actual amount to the
 * inherited payment request fields, all bound by Jackson from capitalized JSON keys.
 */
package com.cylavel.mfm.paypal.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class HistoryItem2 extends PaymentRequest {

 @JsonProperty("TimeStamp")
 public Date timeStamp;

 @JsonProperty("Status")
 public HistoryItemStatus status;

 @JsonProperty("RuleMessage")
 String ruleMessage;

 @JsonProperty("Description")
 public String description;

 @JsonProperty("ActualAmount")
 Double actualAmount;
}
