/*
 * Status response whose JSON property Case is bound by Jackson to a ClaimDraft, not a Claim.
 */
package com.cylavel.mfm.claims_center.json;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.cylavel.mfm.StringStatusResponse;

public class SubmittedClaimResponse extends StringStatusResponse{ @JsonProperty("Case") public ClaimDraft claimDraft; }
