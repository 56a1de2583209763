/*
 * Link response model carrying the member accounts returned by the service.
 */
package com.cylavel.mfm.link_membership;

import com.cylavel.mfm.MwResponse;
import com.cylavel.mfm.auth.json.MemberAccount;

import java.util.List;

public class LinkMembershipResponse extends MwResponse {

	public List<MemberAccount> memberAccounts;

}
