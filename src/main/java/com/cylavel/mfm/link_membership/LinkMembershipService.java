/*
 * Posts a Link call to MembershipService with the member number and nickname and parses the reply
 * into a LinkMembershipResponse.
 */
package com.cylavel.mfm.link_membership;

import com.cylavel.common.lang.JsonBuilder;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.MfmBaseRequest;

import javax.inject.Inject;

@MemberScoped
public class LinkMembershipService extends MfmBaseRequest {
	@Inject
	private LinkMembershipService() {super("MembershipService");}

	/**
	 * Only memberNumber and nickname are sent; maskedNumber is filled in later from the account
	 * store.
	 */
	LinkMembershipResponse requestLinkMembership(LinkingMembership membership) {
		return parseJson(
				postJson(null, "Link",
						new JsonBuilder()
								.putString("MemberNumber", membership.memberNumber)
								.putString("Nickname", membership.nickname)
				),
				LinkMembershipResponse.class);
	}

}
