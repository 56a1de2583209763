/*
 * Sends draft.contact as the draft's contact method, then clears the draft's contact methods and
 * user infos, the two lists that ContactAndJointAccountsLoader fills.
 */
package com.cylavel.mfm.claims_center;

import com.cylavel.common.android.ResourceLoader;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.claims_center.json.ClaimContact;

import javax.inject.Inject;

@MemberScoped
public class ContactMethodSaver extends ResourceLoader{
	@Inject private CardDisputesService disputesService;
	@Inject private ClaimDraft draft;

	private String draftId;
	private ClaimContact contactMethod;

	@Override
	protected void onFetched(){
		draftId=draft.draftClaimId;
		contactMethod=draft.contact;
	}

	@Override
	protected void onLoadBody(){
		disputesService.setContactMethod(draftId,contactMethod);
	}

	@Override
	protected void onLoadAsyncBody(){
		draft.userInfos=null;
		draft.contactMethods=null;
	}
}
