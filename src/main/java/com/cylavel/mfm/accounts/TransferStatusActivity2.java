/*
 * Status screen for the second transfer flow, whose extra is an AccountDetails. On top of the base
 * views it fills recipient, share or loan id, investment type, amount and date. Investment
 * accounts are named and tracked through InvestmentsService; other accounts go through the base
 * AccountsService. onRefreshData and the other overrides read the transferInfo field, so they
 * depend on loadData having set it first.
 */
package com.cylavel.mfm.accounts;

import android.view.View;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.mfm.accounts.json.Account;
import com.cylavel.mfm.investments.InvestmentsService;
import com.cylavel.mfm.investments.json.InvestmentAccount;
import com.cylavel.mfm.util.JavaScriptAccountFormatter;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class TransferStatusActivity2 extends TransferStatusActivity
{
	@Inject
	private InvestmentsService investmentService;

	@InjectView(R.id.statusActivityDateWrapper)
	private View dateWrapper;

	@InjectView(R.id.statusActivityDate)
	private TextView dateView;

	@InjectView(R.id.investmentTypeWrapper)
	private View typeWrapper;

	@InjectView(R.id.investmentTypeLabel)
	private TextView typeLabel;

	@InjectView(R.id.investmentTypeField)
	private TextView typeView;

	private AccountDetails transferInfo;

	@SuppressWarnings("unchecked")
	@Override
	protected void loadData()
	{
		// The base loadData runs first and reads the same transfer extra for the shared views;
		// this class then keeps the extra as AccountDetails.
		super.loadData();

		transferInfo = getExtra(TransferActivity.activityKey);
		AndroidUtils.setTextAndVisibility(recipientView, transferInfo.accountSubtitle, recipientWrapper);
		AndroidUtils.setTextAndVisibility(shareOrLoanIdView, transferInfo.code, shareOrLoanIdWrapper);
		TransferConfirmActivity2.showInvestmentType(transferInfo, typeWrapper, typeLabel, typeView);
		// In this flow the subtitle carries the amount, formatted here as grouped currency.
		amountView.setText(MfmUtils.formatGroupedCurrency(transferInfo.subtitle));

		String date = getExtra(TransferConfirmActivity2.dateExtraKey);
		AndroidUtils.setTextAndVisibility(dateView, date, dateWrapper);
	}

	@Override
	protected void onRefreshData()
	{
		// The source name is read fresh on each refresh: from the investment service for
		// investment accounts, otherwise formatted from the account held in the accounts service.
		if(transferInfo.account instanceof InvestmentAccount)
			fromView.setText(AndroidUtils.fromHtml(investmentService.findAccount(transferInfo.account.id).selectionName));
		else
			fromView.setText(JavaScriptAccountFormatter.formatTitle(settings.getAccount(transferInfo.account.id)));

		// Called after the text is set, so the base progress toggle runs with the name already in
		// place.
		super.onRefreshData();
	}

	@Override
	protected CharSequence updateAccountSelector()
	{
		// Picks the selector text in order: a reference built for another-account types, then the
		// investment selection name, then the base behavior.
		return TransferActivity.isAnotherAccountType(transferInfo.tag)
				? TransferConfirmActivity2.buildReference(transferInfo)
				: transferInfo.tag instanceof InvestmentAccount
					? AndroidUtils.fromHtml(investmentService.findAccount(((Account)transferInfo.tag).id).selectionName)
					: super.updateAccountSelector();
	}

	@Override
	protected boolean updateSecureFlag()
	{
		// Checks transferInfo.tag, whereas shouldShowProgress below checks transferInfo.account.
		return transferInfo.tag instanceof InvestmentAccount
				? investmentService.getAccountsLoader().isLoading()
				: super.updateSecureFlag();
	}

	@Override
	protected boolean shouldShowProgress()
	{
		// The non-investment branch calls the base updateSecureFlag directly, skipping this
		// class's tag check.
		return transferInfo.account instanceof InvestmentAccount
				? investmentService.getAccountsLoader().isLoading()
				: super.updateSecureFlag();
	}
}
