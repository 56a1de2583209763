/*
 * Keeps the visible subset of a set of accounts and turns it into rows for a ViewGroupAdapter:
 * either one account row per account, or a single empty row when none are left. setAccounts and
 * setEmptyView fill the shared state that the subclasses' onBindViewHolder reads by position.
 * setActive hides every row. AccountViewHolder fills an account row's name, appendix, balances and
 * accessibility descriptions. A click on the row either shows a configured dialog or deep-links to
 * the account's detail screen.
 */
package com.cylavel.mfm.accounts;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.cylavel.common.android.RecyclerAdapter;
import com.cylavel.common.android.ServiceRegistry;
import com.cylavel.common.android.ViewGroupAdapter;
import com.cylavel.common.android.ViewHelper;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.function.Predicate;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.accounts.json.Account;
import com.cylavel.mfm.accounts.json.BalanceType;
import com.cylavel.mfm.deep_linking.DeepLinkNavigator;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.rewards.RewardsBalance;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.JavaScriptAccountFormatter;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

abstract class AccountListAdapter extends ViewGroupAdapter<AccountListAdapter.BaseViewHolder> {
	/**
	 * Header and subheader texts that the subclasses' onBindViewHolder copies into the empty row's
	 * two TextViews.
	 */
	static class EmptyViewText {
		final CharSequence header;
		final CharSequence subHeader;

		public EmptyViewText(CharSequence header, CharSequence subHeader) {
			this.header = header;
			this.subHeader = subHeader;
		}
	}

	/**
	 * The two row kinds. getItemIds reports both to the ViewGroupAdapter base, and getItemViewType
	 * returns one of them for every position.
	 */
	static final int VIEW_TYPE_ACCOUNT = 201;
	static final int VIEW_TYPE_EMPTY = 202;

	protected RewardsBalance rewardsManager;

	/**
	 * Final and only ever changed in place by setAccounts, so subclasses can index it by adapter
	 * position.
	 */
	protected final List<Account> accounts = new ArrayList<>();
	protected EmptyViewText emptyView;
	/**
	 * Starts true, so a new adapter shows rows until setActive(false) is called.
	 */
	private boolean active = true;

	AccountListAdapter() {
		// Asks the shared injector to fill this instance's injectable members, including those
		// declared by subclasses.
		ServiceRegistry.injector.injectMembers(this);
	}

	AccountListAdapter(ViewGroup view) {
		super(view);
		ServiceRegistry.injector.injectMembers(this);
	}

	@Override
	protected int[] getItemIds() {
		return new int[] {
			VIEW_TYPE_ACCOUNT, VIEW_TYPE_EMPTY
		};
	}

	@Override
	public final int getItemCount() {
		// An inactive list shows nothing; an active one never returns zero: an empty list yields
		// one row for the empty view.
		if (!active) return 0;
		// Example: three visible accounts give 3 rows; none give 1 row, which is the empty row.
		return accounts.size() > 0 ? accounts.size() : 1;
	}

	/** Only the active one of the account lists on the home screen shows rows. */
	void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Real number of visible accounts, which can be 0, unlike getItemCount, which reports 1 for an
	 * empty list.
	 */
	final int getAccountCount() {
		return accounts.size();
	}

	@Override
	public int getItemViewType(int position) {
		// The position is ignored because the rows are either all accounts or the single empty
		// row.
		return accounts.size() > 0 ? VIEW_TYPE_ACCOUNT : VIEW_TYPE_EMPTY;
	}

	void setAccounts(List<Account> accounts) {
		this.accounts.clear();

		// Replaces the contents rather than appending, so repeated calls never pile up duplicates.
		// Accounts that are hidden or meant only for cross-account transfers are dropped. Example:
		// four accounts with one hidden leave three rows.
		this.accounts.addAll(CollectionUtils2.filter(accounts, (Predicate<Account>) input -> isVisibleAccount(input)));
	}

	private static boolean isVisibleAccount(Account input) {
		return !input.isForCrossAccountTransferOnly && !input.isHidden;
	}

	void setEmptyView(EmptyViewText emptyView) {
		this.emptyView = emptyView;
	}

	static class AccountViewHolder extends AccountListAdapter.BaseViewHolder {
		/**
		 * Holders are not injected, so each one pulls the session config and navigator from the
		 * registry when it is constructed.
		 */
		final SessionConfig iwsConfig = ServiceRegistry.injector.getInstance(SessionConfig.class);
		final DeepLinkNavigator deepLinkNavigator = ServiceRegistry.injector.getInstance(DeepLinkNavigator.class);

		/**
		 * Views are looked up once per holder and reused on every bind. findViewById returns null
		 * when a layout lacks an id, which is why hiddenLabel is marked nullable.
		 */
		final TextView accountName = (TextView) itemView.findViewById(R.id.accountListItemAccount);
		final TextView appendix = (TextView) itemView.findViewById(R.id.accountListItemAppendix);
		final TextView amount = (TextView) itemView.findViewById(R.id.accountListItemAmount);
		final TextView additionalAmount = (TextView) itemView.findViewById(R.id.accountListItemAdditionalAmount);
		final TextView description = (TextView) itemView.findViewById(R.id.accountListItemAccountDescription);
		final View amountDivider = itemView.findViewById(R.id.amountDivider);
		final View itemDivider = itemView.findViewById(R.id.itemDivider);
		final CardView card = (CardView)itemView.findViewById(R.id.accountCard);
		@Nullable final View hiddenLabel = itemView.findViewById(R.id.hiddenAccountLabel);

		AccountViewHolder(View itemView, int viewType) {
			super(itemView, viewType);
		}

		@Override
		public void bindData(Object data) {
			// The caller must pass an Account; any other type fails this cast.
			final Account account = (Account) data;
			// The listener is replaced on every bind, so a recycled holder opens the account it
			// currently shows.
			ViewListeners.setOnClickListener(itemView, () -> openAccountDetails(account));
			accountName.setText(JavaScriptAccountFormatter.formatSummary(account));
			MfmUtils.setContentDescriptionWithValue(accountName, ServiceRegistry.getString(R.string.descAccountName),
			                                        JavaScriptAccountFormatter.formatSummary(account));

			CharSequence appendixText = JavaScriptAccountFormatter.formatAccountLine1(account);
			ViewHelper.setTextOrHide(appendix, appendixText);
			// The description label depends on the appendix prefix. The value read out starts at
			// the colon, so "S:0012" gives ":0012" with the share label, while text with neither
			// prefix is kept whole with the id label.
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

			// Decides which label each balance gets: with AVAILABLE preferred, the main amount is
			// described as available and the secondary as current, and otherwise the reverse.
			final boolean isAvailablePreferred = account.defaultBalanceType == BalanceType.AVAILABLE;

			// The colour is derived from the default balance as a string, or from null when there
			// is no balance.
			amount.setTextColor(MfmUtils.getAmountColor(iwsConfig, LangUtils.toStringOrNull(account.getDefaultBalance())));
			CharSequence amountText = account.getDefaultBalanceFormatted();
			ViewHelper.setTextOrHide(amount, amountText);

			CharSequence secondaryBalance = account.getSecondaryBalanceFormatted();
			// The secondary line appears only for non-blank text. It is labelled with the opposite
			// balance type's trimmed label from the endpoint config.
			ViewHelper.setVisible(additionalAmount, StringUtils.isNotBlank(secondaryBalance));
			if (StringUtils.isNotBlank(secondaryBalance)) {
				additionalAmount.setText(MfmApp.getString(R.string.additionalAmountFormat,
				                                          "label", StringUtils.trim(isAvailablePreferred ? iwsConfig.endpoint.currentLabel : iwsConfig.endpoint.availableLabel),
				                                          "amount", secondaryBalance
				));
			}

			// The divider between the amounts shows when at least one of the two balance texts is
			// non-blank.
			ViewHelper.setVisible(amountDivider,
					  StringUtils.isNotBlank(account.getDefaultBalanceFormatted()) ||
						  StringUtils.isNotBlank(account.getSecondaryBalanceFormatted()));

			// Always hidden here. DetailAccountAdapter turns it back on after binding.
			ViewHelper.setVisible(itemDivider, false);

			MfmUtils.setContentDescriptionWithValue(amount,
			                                        ServiceRegistry.getString(isAvailablePreferred ? R.string.descAccountAvailableBalance
			                                                               : R.string.descAccountCurrentBalance), amountText);
			MfmUtils.setContentDescriptionWithValue(additionalAmount,
			                                        ServiceRegistry.getString(isAvailablePreferred ? R.string.descAccountCurrentBalance
			                                                               : R.string.descAccountAvailableBalance), secondaryBalance);

			ViewHelper.setTextOrHide(description, JavaScriptAccountFormatter.formatDetail(account));
			MfmUtils.requestFocusUnlessTalkback(description);
		}

		/**
		 * The dialog replaces navigation only when a message is configured and the account lacks
		 * history support. With a blank message every click navigates to host "go" with the screen
		 * name and account id as query parameters.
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

	/**
	 * Its two texts are set by the subclasses' onBindViewHolder only when an EmptyViewText has
	 * been supplied.
	 */
	static class EmptyViewHolder extends AccountListAdapter.BaseViewHolder {
		final TextView headerText = (TextView) itemView.findViewById(R.id.emptyViewHeaderText);
		final TextView subHeaderText = (TextView) itemView.findViewById(R.id.emptyViewSubHeaderText);

		EmptyViewHolder(View itemView, int viewType) {
			super(itemView, viewType);
		}
	}

	/**
	 * Common parent, so the adapter's generic type covers both the account holder and the empty
	 * holder.
	 */
	abstract static class BaseViewHolder extends RecyclerAdapter.ViewHolder {
		BaseViewHolder(View itemView, int viewType) {
			super(itemView, viewType);
		}
	}
}
