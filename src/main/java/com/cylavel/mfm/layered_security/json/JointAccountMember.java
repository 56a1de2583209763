/*
 * Joint account member model; Jackson reads the JSON keys AccountMemberId and IsEnable into id and
 * enabled.
 */
package com.cylavel.mfm.layered_security.json;

import com.fasterxml.jackson.annotation.JsonProperty;

public class JointAccountMember {
	public String accountMemberNumber;
	public String firstName;
	public String lastName;
	public String email;
	@JsonProperty("AccountMemberId")
	public String id;
	@JsonProperty("IsEnable")
	public boolean enabled;
}
