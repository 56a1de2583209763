/*
 * Submitted claim as read from JSON: ids, channel, submission time, amounts kept as strings,
 * contact, transactions and deactivated cards. The status arrives as a nested object, and the
 * setter below reduces it to a ClaimStatusCode using its Code entry.
 */
package com.cylavel.mfm.claims_center.json;

import com.fasterxml.jackson.annotation.JsonSetter;
import com.cylavel.mfm.EnumDeserializerModifier;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class Claim{
	public String id;
	public ClaimSubmissionChannel submissionChannel;
	public Date submittedDateTime;
	public String totalAmountCredited;
	public String totalAmountDisputed;
	public String caseId;
	public ClaimContact contact;
	public List<ClaimTransactionClaim>transactions;
	public ClaimStatusCode statusCode;
	public List<CardInfo>deactivatedCards;

	/**
	 * Jackson calls this for the JSON property Status and hands over the nested object as a map; a
	 * null map throws NullPointerException and a non-String Code throws ClassCastException. The
	 * lookup itself is delegated to EnumDeserializerModifier.findEnumByName with
	 * ClaimStatusCode.class.
	 */
	@JsonSetter("Status")
	public void setStatusCode(Map<String,Object>status){
		statusCode=EnumDeserializerModifier.findEnumByName(ClaimStatusCode.class,(String)status.get("Code"));
	}
}
