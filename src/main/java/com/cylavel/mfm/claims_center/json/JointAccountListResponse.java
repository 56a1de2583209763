/*
 * Status response listing joint account members as ClaimUserInfo records.
 */
package com.cylavel.mfm.claims_center.json;

import com.cylavel.mfm.StringStatusResponse;

import java.util.List;

public class JointAccountListResponse extends StringStatusResponse{
    public List<ClaimUserInfo>jointAccountMembers;
}
