/*
 * Shared claim id and loaded claim: ViewClaimActivity sets the id, then reads the claim.
 */
package com.cylavel.mfm.claims_center;

import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.claims_center.json.Claim;

@MemberScoped
public class ClaimDetails {
    public String claimId;
    public Claim claim;
}
