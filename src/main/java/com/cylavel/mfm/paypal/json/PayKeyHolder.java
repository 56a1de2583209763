/*
 * Holds the "PayKey" JSON value, which payment requests and history entries inherit from here.
 */
package com.cylavel.mfm.paypal.json;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PayKeyHolder {

 @JsonProperty("PayKey")
 public String payKey;
}
