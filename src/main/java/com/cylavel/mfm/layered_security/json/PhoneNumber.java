/*
 * Phone number model; the JSON key IsEnable maps onto the enabled flag.
 */
package com.cylavel.mfm.layered_security.json;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PhoneNumber {
	public String id;
	public String type;
	public String value;
	@JsonProperty("IsEnable")
	public boolean enabled;

}
