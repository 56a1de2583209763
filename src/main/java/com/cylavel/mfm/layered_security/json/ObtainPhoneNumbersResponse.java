/*
 * Response model carrying a list of PhoneNumber entries.
 */
package com.cylavel.mfm.layered_security.json;

import com.cylavel.mfm.MwResponse;

import java.util.List;

public class ObtainPhoneNumbersResponse extends MwResponse {
	public List<PhoneNumber> phoneNumbers;
}
