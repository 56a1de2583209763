/*
 * Maps a country entry's "Code" and "Name" JSON keys onto public fields.
 */
package com.cylavel.mfm.paypal.json;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Country2 {

 @JsonProperty("Code")
 public String code;

 @JsonProperty("Name")
 public String name;
}
