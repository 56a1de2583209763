/*
 * User details adding two address lines, postal code and a plain-string state.
 */
package com.cylavel.mfm.claims_center.json;

public class ClaimUserInfo extends BaseContactData{
	public String address1;
	public String address2;
	public String postalCode;
	public String state;
}
