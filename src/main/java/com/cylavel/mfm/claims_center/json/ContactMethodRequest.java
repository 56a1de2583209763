/*
 * Holds a draft id and the ClaimContact for it, on top of MwResponse fields.
 */
package com.cylavel.mfm.claims_center.json;

import com.cylavel.mfm.MwResponse;

public class ContactMethodRequest extends MwResponse{
	public String draftId;
	public ClaimContact contactMethod;
}
