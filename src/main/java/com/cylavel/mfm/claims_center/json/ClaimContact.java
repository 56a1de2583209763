/*
 * Full claim contact adding address, extra phone and email, and a preferred contact method to
 * BaseContactData.
 */
package com.cylavel.mfm.claims_center.json;

import com.cylavel.mfm.CodeNamePair;

public class ClaimContact extends BaseContactData{
	public CodeNamePair<String> state;
	public String streetAddress;
	public String zipCode;
	public String additionalPhone;
	public String additionalEmail;
	public CodeNamePair<ContactMethodType> contactMethod;
	/**
	 * Final and set to true by the only constructor, so every ClaimContact reports true.
	 */
	public final boolean isContactInfoChanged;

	public ClaimContact(){
		isContactInfoChanged=true;
	}
}
