/*
 * Status response listing claim reasons, each with its questions.
 */
package com.cylavel.mfm.claims_center.json;

import com.cylavel.mfm.StringStatusResponse;

import java.util.List;

public class StatementsGetResponse extends StringStatusResponse{
	public List<ClaimReason>statements;
}
