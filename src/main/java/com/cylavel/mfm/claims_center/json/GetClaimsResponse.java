/*
 * Status response listing claims in its cases field.
 */
package com.cylavel.mfm.claims_center.json;

import com.cylavel.mfm.StringStatusResponse;

import java.util.List;

public class GetClaimsResponse extends StringStatusResponse{
    public List<Claim>cases;
}
