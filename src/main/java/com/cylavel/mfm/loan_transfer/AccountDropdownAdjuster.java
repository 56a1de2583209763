/*
 * Shows loan-transfer accounts in a dropdown, with the account name as the main text and the
 * available amount as currency beneath it; a null item gives null for both.
 */
package com.cylavel.mfm.loan_transfer;

import com.cylavel.mfm.loan_transfer.json.AccountItem;
import com.cylavel.mfm.ui.dropdown.DefaultItemRenderer;
import com.cylavel.mfm.util.MfmUtils;

import javax.inject.Singleton;

@Singleton
public class AccountDropdownAdjuster extends DefaultItemRenderer<AccountItem> {
	@Override
	public String toText(AccountItem o) {
		return o == null ? null : o.name;
	}

	@Override
	public String secondaryTextOrNull(AccountItem o) {
		return o == null ? null : MfmUtils.toCurrencyString(o.availableAmount);
	}
}
