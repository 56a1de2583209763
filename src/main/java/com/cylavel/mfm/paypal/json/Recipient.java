/*
 * Binds a saved recipient's name, phone and email from JSON into package-private fields.
 */
package com.cylavel.mfm.paypal.json;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Recipient {

 @JsonProperty("Name")
 String name;

 @JsonProperty("Phone")
 String phone;

 @JsonProperty("Email")
 String email;
}
