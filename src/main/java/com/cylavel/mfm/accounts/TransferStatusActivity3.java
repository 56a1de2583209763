/*
 * Status screen for the third transfer flow, whose extra is a ScheduledTransferDetails. It shows
 * recipient, sub-account, amount and scheduled date, and adds inline help buttons for external
 * payees, dynamic amounts and the scheduled date. Source and destination names come from
 * TransferPointInfo.getDisplayName, using the accounts service, and are set again on each refresh.
 */
package com.cylavel.mfm.accounts;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.common.collect.ImmutableMap;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.accounts.json.ExternalAccountPayee;
import com.cylavel.mfm.how_it_works.HowItWorksActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

import roboguice.inject.InjectView;

public class TransferStatusActivity3 extends TransferStatusActivity
{
	@InjectView(R.id.fromAccountHiwButton)
	private ImageButton fromHiwButton;

	@InjectView(R.id.toAccountHiwButton)
	private ImageButton toHiwButton;

	@InjectView(R.id.amountHiwButton)
	private ImageButton amountHiwButton;

	@InjectView(R.id.statusActivityScheduledDateWrapper)
	private View scheduledWrapper;

	@InjectView(R.id.statusActivityScheduledDate)
	private TextView scheduledView;

	@InjectView(R.id.scheduledDateHiwButton)
	private ImageButton scheduledHiwButton;

	private ScheduledTransferDetails transferInfo;

	@SuppressWarnings("unchecked")
	@Override
	protected void loadData()
	{
		super.loadData();

		transferInfo = getExtra(TransferActivity.activityKey);
		// Source and destination each get a help button only when they have an external payee.
		bindHiwButton(fromHiwButton, transferInfo.source.getExternalPayee());
		bindHiwButton(toHiwButton, transferInfo.destination.getExternalPayee());
		AndroidUtils.setTextAndVisibility(recipientView, transferInfo.destination.verificationName, recipientWrapper);
		AndroidUtils.setTextAndVisibility(shareOrLoanIdView, transferInfo.destination.subAccountNumber, shareOrLoanIdWrapper);
		// With a dynamic amount, its description replaces the formatted amount, and the amount
		// help button is shown only then.
		amountView.setText(transferInfo.dynamicAmount ? transferInfo.dynamicAmountText : MfmUtils.formatGroupedCurrency(transferInfo.subtitle));
		AndroidUtils.setVisible(amountHiwButton, transferInfo.dynamicAmount);
		// The listener is attached in every case; while the button is hidden it cannot be clicked.
		ViewListeners.setOnClickListener(amountHiwButton, this::showDynamicAmountHelp);
		TransferConfirmActivity3.updateScheduledDate(transferInfo, scheduledView, scheduledWrapper);
	}

	private void showDynamicAmountHelp()
	{
		HowItWorksActivity.showInlineHelp("TRANSFER DYNAMIC AMOUNT", transferInfo.dynamicAmountText,
				MfmApp.getString(R.string.transferDynamicAmountWarning, "dynamicAmountDescription", transferInfo.dynamicAmountText));
	}

	/**
	 * Besides its own button, any external payee also reveals the scheduled-date help button.
	 * Nothing here hides that button again, so without an external payee it keeps its layout
	 * default.
	 */
	private void bindHiwButton(ImageButton button, ExternalAccountPayee externalPayee)
	{
		AndroidUtils.setVisible(button, externalPayee != null);

		if(externalPayee != null)
		{
			ViewListeners.setOnClickListener(button, () -> showExternalAccountDetails(externalPayee));

			AndroidUtils.setVisible(scheduledHiwButton, true);
			ViewListeners.setOnClickListener(scheduledHiwButton, () -> showScheduledDateHelp());
		}
	}

	private void showExternalAccountDetails(ExternalAccountPayee externalPayee)
	{
		// The message template is filled from the payee's owner name, institution, masked account
		// number and routing number.
		HowItWorksActivity.showInlineHelp("TRANSFER EXTERNAL ACCOUNT",
				getString(R.string.transferExternalAccountDetailsTitle),
				MfmApp.getString(R.string.transferExternalAccountDetailsMessage,
						ImmutableMap.of("ownerName", externalPayee.primaryAccountName,
						"bankName", externalPayee.institutionName,
						"maskedAccountNumber", externalPayee.maskedAccountNumber,
						"routingNumber", externalPayee.routingNumber)));
	}

	private void showScheduledDateHelp()
	{
		HowItWorksActivity.showInlineHelp(
				"TRANSFER EXTERNAL ACCOUNT DATE",
				getString(R.string.transferExternalAccountDateTitle),
				getString(R.string.transferExternalAccountDateMessage));
	}

	@Override
	protected void onRefreshData()
	{
		// The base refresh runs first, then both names are read again so they update as account
		// data arrives; the destination name goes into the inherited accountText view.
		super.onRefreshData();

		fromView.setText(AndroidUtils.fromHtml(transferInfo.source.getDisplayName(settings)));
		accountText.setText(AndroidUtils.fromHtml(transferInfo.destination.getDisplayName(settings)));
	}
}
