/*
 * Reads the draft passed by CardlessWithdrawalFragment, shows its account, amount and message, and
 * runs WithdrawalTask on confirm. The task stores the server's cash-out info on the draft in the
 * background. It then reloads history and shows the code and expiration before closing the screen
 * with RESULT_OK.
 */
package com.cylavel.mfm.cardless;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ContextUtils;
import com.cylavel.mfm.ConfirmActivity;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.accounts.AccountDropdownAdapter;
import com.cylavel.mfm.ui.StatusDialogTask;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

import roboguice.inject.InjectView;

/**
 * Review screen for a cardless withdrawal drafted in CardlessWithdrawalFragment; confirming sends
 * it and shows the cash-out code the server returns.
 */
public class CardlessWithdrawalConfirmActivity extends ConfirmActivity
{
	@Inject
	private AccountDropdownAdapter accountFormatter;

	@InjectView(R.id.accountValue)
	private TextView accountValue;

	@InjectView(R.id.amountValue)
	private TextView amountValue;

	@InjectView(R.id.messageWrapper)
	private View messageWrapper;

	@InjectView(R.id.messageValue)
	private TextView messageValue;

	@InjectView(R.id.confirmButton)
	private Button confirmButton;

	private WithdrawalDraft draft;

	public CardlessWithdrawalConfirmActivity()
	{
		super(UiRegionRegistry.cardlessConfirmRegion);
	}

	@Override
	protected void updateVisibility()
	{
		setContentView(R.layout.cardless_withdrawal_confirm_activity);
		setTitle(R.string.titleCardlessWithdrawalConfirm);

		// The draft comes from the extra under CardlessWithdrawalFragment.requestKey and must be
		// present, since its fields are read right away.
		draft = getExtra(CardlessWithdrawalFragment.requestKey);

		accountValue.setText(accountFormatter.toText(draft.account));
		amountValue.setText(MfmUtils.formatGroupedCurrency(draft.amount));
		AndroidUtils.setTextAndVisibility(messageValue, draft.message, messageWrapper);

		setSingleClickListener(confirmButton, this::onConfirm);
	}

	private void onConfirm()
	{
		new WithdrawalTask(draft).start();
	}

	static class WithdrawalTask extends StatusDialogTask
	{
		@Inject
		CardlessTransactionsService service;
		@Inject
		CardlessHistoryModel historyModel;
		final WithdrawalDraft draft;

		WithdrawalTask(WithdrawalDraft draft)
		{
			this.draft = draft;
		}

		@Override
		protected void doInBackground()
		{
			// Storing the result on the draft is how onSuccess gets the code and expiration.
			draft.cashoutInfo = service.withdraw(draft);
		}

		@Override
		protected void onSuccess()
		{
			// Reloads the history model before the dialog, so the new withdrawal can show up in
			// the history.
			historyModel.reload();
			// The message placeholders code and expiration are filled by name from the cash-out
			// info.
			MfmApp.showDialog(MfmApp.formatString(ContextUtils.getString(R.string.cardlessWithdrawalSuccessMessage),
							"code", draft.cashoutInfo.code, "expiration", draft.cashoutInfo.expiration),
					ContextUtils.getString(R.string.cardlessWithdrawalSuccessTitle),
					() -> {
						// Acts on ContextUtils.currentActivity() at the time the dialog closes,
						// not on a stored reference to this screen.
						ContextUtils.currentActivity().setResult(RESULT_OK);
						ContextUtils.currentActivity().finish();
					});
		}
	}
}
