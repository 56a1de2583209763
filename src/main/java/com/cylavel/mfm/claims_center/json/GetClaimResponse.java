/*
 * Status response whose JSON property Case is bound by Jackson to a single Claim.
 */
package com.cylavel.mfm.claims_center.json;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.cylavel.mfm.StringStatusResponse;

public class GetClaimResponse extends StringStatusResponse{ @JsonProperty("Case") public Claim claim; }
