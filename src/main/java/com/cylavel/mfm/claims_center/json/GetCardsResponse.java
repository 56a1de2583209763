/*
 * Status response with the user's cards, available card statuses as code/name pairs, and delivery
 * options that carry a disabled flag.
 */
package com.cylavel.mfm.claims_center.json;

import com.cylavel.mfm.CodeNamePair;
import com.cylavel.mfm.StringStatusResponse;

import java.util.List;

public class GetCardsResponse extends StringStatusResponse{
	public List<ClaimCard>cards;
	public List<CodeNamePair<String>>cardStatuses;
	public List<CardDeliveryOption>deliveryOptions;
}
