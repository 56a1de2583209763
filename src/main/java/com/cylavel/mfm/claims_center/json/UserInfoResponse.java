/*
 * Status response wrapping one ClaimUserInfo.
 */
package com.cylavel.mfm.claims_center.json;

import com.cylavel.mfm.StringStatusResponse;

public class UserInfoResponse extends StringStatusResponse{
	public ClaimUserInfo userInfo;
}
