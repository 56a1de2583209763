/*
 * Key/value answer option, which Jackson binds to the JSON keys key and value.
 */
package com.cylavel.mfm.layered_security.json;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LsAnswer {
	@JsonProperty("key")
	public String key;
	@JsonProperty("value")
	public String value;
}
