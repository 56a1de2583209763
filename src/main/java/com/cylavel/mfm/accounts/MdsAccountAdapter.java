/*
 * Account list adapter with the MDS row layout and an empty-accounts card. MdsAccountViewHolder
 * binds the server's HTML fields shortName, appendix and details instead of the formatter output.
 * It can also show the primary member's name in a gray label. The balance, accessibility and click
 * rules match AccountViewHolder.
 */
package com.cylavel.mfm.accounts;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylavel.common.android.RecyclerAdapter;
import com.cylavel.common.android.ServiceRegistry;
import com.cylavel.common.android.ViewHelper;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.accounts.json.Account;
import com.cylavel.mfm.accounts.json.BalanceType;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

class MdsAccountAdapter extends AccountListAdapter {

	@Override
	protected BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return this.createMdsViewHolder(parent, viewType);
	}

	MdsAccountAdapter() {
		super();
	}

	MdsAccountAdapter(ViewGroup root) {
		super(root);
	}

	@Override
	protected void onBindViewHolder(BaseViewHolder holder, int position) {

		// An account row binds the account at its position. The empty row gets texts only when
		// setEmptyView was called; otherwise the card keeps its layout texts.
		if (holder.viewType == AccountListAdapter.VIEW_TYPE_ACCOUNT) {
			holder.bindData(accounts.get(position));
		}
		else if (holder.viewType == VIEW_TYPE_EMPTY && emptyView != null) {
			final EmptyViewHolder emptyHolder = (EmptyViewHolder) holder;
			emptyHolder.headerText.setText(emptyView.header);
			emptyHolder.subHeaderText.setText(emptyView.subHeader);
		}
	}

	/**
	 * The empty type gets the empty card, and every other type gets the MDS account row.
	 */
	protected BaseViewHolder createMdsViewHolder(ViewGroup parent, int viewType) {
		return (viewType == VIEW_TYPE_EMPTY)
				? new EmptyViewHolder(ViewListeners.inflateStyledView(R.layout.empty_accounts_card, parent, false), viewType)
				: new MdsAccountViewHolder(ViewListeners.inflateStyledView(R.layout.list_item_account_mds, parent, false), viewType);
	}

	static class MdsAccountViewHolder extends AccountViewHolder {

		final TextView grayLabel;
		final TextView details;

		/**
		 * The base holder's field initialisers run inside super, before the two extra views are
		 * looked up from the same root.
		 */
		MdsAccountViewHolder(View root, int viewType) {
			super(root, viewType);
			grayLabel = (TextView) root.findViewById(R.id.grayLabelText);
			details = (TextView) root.findViewById(R.id.detailsFormattedText);
		}

		@Override
		public void bindData(Object data) {
			final Account account = (Account) data;
			// openAccountDetails is private, so this lambda calls this class's copy, not the base
			// class's.
			ViewListeners.setOnClickListener(itemView, () -> openAccountDetails(account));
			// shortName is rendered as HTML, and the same text is used in the accessibility
			// description.
			accountName.setText(ViewHelper.fromHtml(account.shortName));
			MfmUtils.setContentDescriptionWithValue(accountName, ServiceRegistry.getString(R.string.descAccountName),
													ViewHelper.fromHtml(account.shortName));

			CharSequence appendixText = ViewHelper.fromHtml(account.appendix);
			ViewHelper.setTextOrHide(appendix, appendixText);
			// The appendix description follows the same prefix rule as the base holder, with the
			// read-out value starting at the colon.
			if (StringUtils.isNotEmpty(appendixText)) {
				boolean isShareAccount = StringUtils.startsWith(appendixText, "S:");
				boolean isLoanAccount = StringUtils.startsWith(appendixText, "L:");
				CharSequence removePrefixAppendixText = appendixText;
				if (isShareAccount || isLoanAccount) {
					removePrefixAppendixText = appendixText.subSequence(StringUtils.indexOf(appendixText, ":"), appendixText.length());
				}

				MfmUtils.setContentDescriptionWithValue(appendix,
														ServiceRegistry.getString(isShareAccount ? R.string.descAccountAppendixShare
																		 : (isLoanAccount ? R.string.descAccountAppendixLoan
																						  : R.string.descAccountAppendixId))
					, removePrefixAppendixText);
			}

			// As in the base holder, the preferred type decides which balance label each amount
			// receives.
			boolean isAvailablePreferred = account.defaultBalanceType == BalanceType.AVAILABLE;
			amount.setTextColor(MfmUtils.getAmountColor(iwsConfig, LangUtils.toStringOrNull(account.getDefaultBalance())));
			CharSequence amountText = account.getDefaultBalanceFormatted();
			ViewHelper.setTextOrHide(amount, amountText);

			CharSequence secondaryBalance = account.getSecondaryBalanceFormatted();
			ViewHelper.setVisible(additionalAmount, StringUtils.isNotBlank(secondaryBalance));
			if (StringUtils.isNotBlank(secondaryBalance)) {
				additionalAmount.setText(MfmApp.getString(R.string.additionalAmountFormat,
														  "label", StringUtils.trim(isAvailablePreferred ? iwsConfig.endpoint.currentLabel : iwsConfig.endpoint.availableLabel),
														  "amount", secondaryBalance
				));
			}

			ViewHelper.setVisible(amountDivider,
					   StringUtils.isNotBlank(account.getDefaultBalanceFormatted()) ||
						   StringUtils.isNotBlank(account.getSecondaryBalanceFormatted()));

			ViewHelper.setVisible(itemDivider, false);

			MfmUtils.setContentDescriptionWithValue(amount,
													ServiceRegistry.getString(isAvailablePreferred ? R.string.descAccountAvailableBalance
																		   : R.string.descAccountCurrentBalance), amountText);
			MfmUtils.setContentDescriptionWithValue(additionalAmount,
													ServiceRegistry.getString(isAvailablePreferred ? R.string.descAccountCurrentBalance
																		   : R.string.descAccountAvailableBalance), secondaryBalance);

			// details is rendered from HTML and hidden when empty.
			ViewHelper.setTextOrHide(details, ViewHelper.fromHtml(account.details));
			// Passing null hides the label when member visibility is off.
			ViewHelper.setTextOrHide(grayLabel, iwsConfig.membersVisibility.enabled ? MfmUtils.getPrimaryMemberName(account.members) : null);
		}

		/**
		 * Shows the configured dialog for accounts without history support; otherwise deep-links
		 * to the account's detail screen.
		 */
		private void openAccountDetails(final Account account) {
			if (StringUtils.isNotBlank(iwsConfig.historyUnsupportedMessage) &&
				!account.isTransactionsHistorySupported) {
				MfmApp.showDialog(iwsConfig.historyUnsupportedMessage);
			} else {
				deepLinkNavigator.navigateToUri(org.springframework.web.util.UriComponentsBuilder.newInstance()
					.host("go")
					.queryParam("screen", UiRegionRegistry.accountRootTertiaryRegion.name)
					.queryParam(Screen.ParamKeys.accountId, account.id)
					.build()
				);
			}
		}
	}
}
