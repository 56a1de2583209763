/*
 * Confirms a linked external account by asking for two amounts. The account comes in as an extra;
 * submit validates both inputs, and after the first submit every edit revalidates its own input.
 * Valid amounts go to confirmExternalAccount2 in a status dialog task, which ends the screen with
 * RESULT_OK on success or, on failure, shows a dialog that finishes the current activity.
 */
package com.cylavel.mfm.eft;

import android.app.Activity;
import android.text.Editable;
import android.widget.Button;
import android.widget.TextView;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.SimpleTextWatcher;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.FundAccount;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.accounts.AccountDropdownAdapter;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.MoneyFloatingLabelTextInput;
import com.cylavel.mfm.ui.StatusDialogTask;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class ConfirmAccountActivity extends MfmActivity {
	/**
	 * Random token made when the class loads; callers must put the FundAccount under this exact
	 * key.
	 */
	static final String accountKey = LangUtils.newToken();

	@Inject
	private EftTransferManager transferService;
	@Inject
	private AccountDropdownAdapter accountManager;

	@InjectView(R.id.account)
	private TextView accountField;
	@InjectView(R.id.amount1)
	private MoneyFloatingLabelTextInput firstAmountInput;
	@InjectView(R.id.amount2)
	private MoneyFloatingLabelTextInput secondAmountInput;
	@InjectView(R.id.submitButton)
	private Button submitButton;

	/**
	 * False until the first submit, so the watchers stay quiet while the user first types.
	 */
	@RecordManaged
	private boolean formSubmitted;

	public ConfirmAccountActivity() {
		super(UiRegionRegistry.linkAccountConfirmRegion);
	}

	@Override
	protected void updateVisibility() {
		setContentView(R.layout.eft_confirm_account_activity);
		setTitle(R.string.eftConfirmAccountTitle);
		final FundAccount account = (FundAccount) getExtra(accountKey);

		accountField.setText(accountManager.toText(account));

		ViewListeners.addTextWatcher(firstAmountInput.getEditText(), new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(final Editable s) {
				// Shows the validation error as soon as an edit makes the amount invalid, without
				// waiting for another submit.
				if (formSubmitted) {
					MfmUtils.isValidMoneyInput(firstAmountInput);
				}
			}
		});
		ViewListeners.addTextWatcher(secondAmountInput.getEditText(), new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(final Editable s) {
				if (formSubmitted) {
					MfmUtils.isValidMoneyInput(secondAmountInput);
				}
			}
		});
		ViewListeners.setOnClickListener(submitButton, new Runnable() {
			@Override
			public void run() {
				formSubmitted = true;
				// Both inputs are validated so that each shows its own error
				final boolean firstValid = MfmUtils.isValidMoneyInput(firstAmountInput);
				if (MfmUtils.isValidMoneyInput(secondAmountInput) && firstValid) {
					(new StatusDialogTask() {
						@Override
						protected void doInBackground() {
							// Integer.valueOf throws if accountId is not a decimal integer; this
							// happens inside doInBackground.
							transferService.confirmExternalAccount2(Integer.valueOf(account.accountId),
									firstAmountInput.getAmount(),
									secondAmountInput.getAmount());
						}

						@Override
						protected void onComplete() {
							if (isFailed()) {
								(new ConfirmFailureDialog()).show();
							} else {
								// A task that is neither failed nor succeeded still finishes, just
								// without RESULT_OK.
								if (isSucceeded()) {
									setResult(Activity.RESULT_OK);
								}
								finish();
							}
						}
					}).start();
				}
			}
		});
	}

	private static class ConfirmFailureDialog extends DialogBuilder {
		private ConfirmFailureDialog() {
			setMessageRes(R.string.eftMessageFailConfirmAccount);
			addButton(ResourceUtils.getText(R.string.buttonOk));
		}

		@Override
		protected void onResult(final Object result) {
			// Finishes whatever activity is current when OK is pressed, not a captured reference.
			ResourceUtils.getCurrentActivity().finish();
		}
	}
}
