/*
 * AccountsService bound once per member scope, constructed only through injection.
 */
package com.cylavel.mfm.accounts;

import com.cylavel.mfm.auth.MemberScoped;

import javax.inject.Inject;

@MemberScoped
class MemberAccountsService extends AccountsService {
	@Inject
	private MemberAccountsService() {
	}
}
