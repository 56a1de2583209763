/*
 * Loads the preferred contact methods and the draft's joint account members, one after the other
 * in onLoadBody, and copies both lists into ClaimDraft; ContactMethodSaver clears them again after
 * saving a contact.
 */
package com.cylavel.mfm.claims_center;

import com.cylavel.common.android.ResourceLoader;
import com.cylavel.common.android.context.RecordScoped;
import com.cylavel.mfm.claims_center.json.ContactMethodsResponse;
import com.cylavel.mfm.claims_center.json.JointAccountListResponse;

import javax.inject.Inject;

@RecordScoped
public class ContactAndJointAccountsLoader extends ResourceLoader{
	@Inject private CardDisputesService disputesService;
	@Inject private ClaimDraft draft;
	private String draftId;
	private JointAccountListResponse jointAccounts;
	private ContactMethodsResponse contactMethods;

	@Override
	protected void onFetched(){
		draftId=draft.draftClaimId;
	}

	@Override
	protected void onLoadBody(){
		// fetchContactMethods needs no draft id; if this first call throws, the joint account
		// request is never made.
		contactMethods=disputesService.fetchContactMethods();
		jointAccounts=disputesService.fetchJointAccounts(draftId);
	}

	@Override
	protected void onLoadAsyncBody(){
		draft.contactMethods=contactMethods.preferredContactMethods;
		draft.userInfos=jointAccounts.jointAccountMembers;
	}
}
