/*
 * Base request holding only a draft id; CardOptionsRequest extends it.
 */
package com.cylavel.mfm.claims_center.json;

public class DraftRequest{
	public String draftId;
}
