/*
 * Renders RdcAccount entries in a dropdown. When selectionName is null or empty, the title and
 * secondary line come from the full account looked up in AccountsService and formatted by
 * JavaScriptAccountFormatter. Otherwise selectionName is rendered as HTML and the secondary line
 * is empty.
 */
package com.cylavel.mfm.rdc;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.mfm.accounts.AccountsService;
import com.cylavel.mfm.rdc.json.RdcAccount;
import com.cylavel.mfm.ui.dropdown.DefaultItemRenderer;
import com.cylavel.mfm.util.JavaScriptAccountFormatter;
import org.apache.commons.lang3.StringUtils;

import javax.inject.Inject;

public class RdcAccountDropdownAdapter extends DefaultItemRenderer<RdcAccount> {

	@Inject private AccountsService accountService;
	@Override
	public CharSequence toText(RdcAccount account) {
		return StringUtils.isEmpty(account.selectionName)
				? JavaScriptAccountFormatter.formatTitle(accountService.getAccount(account.accountId, account.accountType))
				: AndroidUtils.fromHtml(account.selectionName);
	}

	@Override
	public CharSequence secondaryTextOrNull(RdcAccount account) {
		return StringUtils.isEmpty(account.selectionName)
				? JavaScriptAccountFormatter.formatBalance(accountService.getAccount(account.accountId, account.accountType))
				: "";
	}
}
