/*
 * Claim reason with its statement questions; its flow type arrives as a nested object and the
 * setter below reduces it to a FlowType.
 */
package com.cylavel.mfm.claims_center.json;

import com.fasterxml.jackson.annotation.JsonSetter;
import com.cylavel.mfm.EnumDeserializerModifier;

import java.util.List;
import java.util.Map;

public class ClaimReason{
	public String id;
	public String reason;
	public FlowType flowTypeCode;
	public List<StatementQuestion>questions;

	/**
	 * Jackson calls this for the JSON property FlowType; a null map throws NullPointerException
	 * and a non-String Code throws ClassCastException, and the lookup goes through
	 * EnumDeserializerModifier.findEnumByName with FlowType.class.
	 */
	@JsonSetter("FlowType")
	public void setFlowType(Map<String,Object>status){
		flowTypeCode=EnumDeserializerModifier.findEnumByName(FlowType.class,(String)status.get("Code"));
	}
}
