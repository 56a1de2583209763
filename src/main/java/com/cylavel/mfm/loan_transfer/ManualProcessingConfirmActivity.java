/*
 * Review screen shown before a loan transfer is sent for manual processing. It reads the transfer
 * info, account and receipt image file from the intent extras that
 * SubmitForManualProcessingActivity supplies. It shows the account, amount, loan type, masked card
 * number and terms footer. Continue starts a background StatusDialogTask that posts everything to
 * LoanTransferService. When that task finishes, it opens LoanTransferStatusActivity with the
 * result.
 */
package com.cylavel.mfm.loan_transfer;

import android.view.View;
import android.widget.TextView;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.mfm.ConfirmActivity;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.loan_transfer.json.AccountItem;
import com.cylavel.mfm.loan_transfer.json.LoanTransferInfo;
import com.cylavel.mfm.loan_transfer.json.PeriodItem;
import com.cylavel.mfm.ui.Footer;
import com.cylavel.mfm.ui.StatusDialogTask;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

import java.io.File;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class ManualProcessingConfirmActivity extends ConfirmActivity {
	@Inject private SessionConfig sessionConfig;
	@Inject private AccountDropdownAdjuster accountAdjuster;
	@Inject private LoanTypeDropdownAdjuster loanTypeAdjuster;

	@InjectView(R.id.account) private TextView accountView;
	@InjectView(R.id.amount) private TextView amountView;
	@InjectView(R.id.loanType) private TextView loanTypeView;
	@InjectView(R.id.cardNumberLabel) private TextView cardNumberLabelView;
	@InjectView(R.id.cardNumber) private TextView cardNumberView;
	@InjectView(R.id.termsAndConditionsWebView) private Footer termsView;
	@InjectView(R.id.continueButton) private View continueButton;

	public ManualProcessingConfirmActivity() {
		super(UiRegionRegistry.loanTransferSubmitManualConfirmRegion);
	}

	@Override
	protected void updateVisibility() {
		setContentView(R.layout.lt_manual_processing_confirm);
		setTitle(R.string.loanTransferReviewTransferInfoTitle);

		// Both extras are cast without null checks, so this screen must be launched with them
		// present.
		final LoanTransferInfo info = (LoanTransferInfo) getExtra(LoanTransferTabsActivity.infoExtraKey);
		final AccountItem account = (AccountItem) getExtra(LoanTransferTabsActivity.accountExtraKey);

		accountView.setText(LoanTransferTabsActivity.buildAccountLabel(accountAdjuster, account));

		amountView.setText(MfmUtils.toCurrencyString(info.amount));

		loanTypeView.setText(loanTypeAdjuster.toText(info.loanType));

		MfmUtils.showMaskedCardNumberDefault(cardNumberLabelView, cardNumberView, info.cardNumber);

		MfmUtils.setFooterTextWithStyle(
			termsView,
			MfmUtils.formatLinkText(
				(CharSequence) ResourceUtils.getString(R.string.labelLoanTransferTermsConfirm),
				sessionConfig.loanTransfer.footerText
			),
			null,
			R.style.Body1_TextSecondaryOnBackground
		);

		// The image file is read once here and captured by the click lambda, so each tap submits
		// the same receipt.
		final File file = (File) getExtra("com.cylavel.mfm.CameraActivity#IMAGE_FILE");
		setSingleClickListener(continueButton, () -> startSubmission(info, account, file));
	}

	private static void startSubmission(LoanTransferInfo info, AccountItem account, File file) {
		submitForManualProcessing(info, account, file);
	}

	private static void submitForManualProcessing(final LoanTransferInfo info, final AccountItem account, final File imageFile) {
		// The service is injected into the task itself, and the method is static, so the task
		// holds no reference to this activity.
		new StatusDialogTask() {
			@Inject LoanTransferService service;
			PeriodItem period;

			@Override
			protected void doInBackground() {
				// period may be null when the service returns an empty body, because parseResponse
				// maps that to null.
				period = service.submitForManualProcessing(info, account.id, imageFile);
			}

			@Override
			protected void onComplete() {
				// The current activity is checked again because the user may have left this screen
				// while the request ran.
				if (ResourceUtils.getCurrentActivity() instanceof ConfirmActivity) {
					((ConfirmActivity)ResourceUtils.getCurrentActivity()).setVideoEnabled(false);
				}
				// The status screen gets the success flag as well as the period, info and account.
				// Because the error dialog is turned off, failures are reported there and not in a
				// dialog.
				ConfirmActivity.navigateToStatus(this,
					ActivityLauncher.create().
						withNamedExtra(LoanTransferTabsActivity.balanceExtraKey, period).
						withNamedExtra(LoanTransferStatusActivity.resultExtraKey, isSucceeded()).
						withNamedExtra(LoanTransferTabsActivity.infoExtraKey, info).
						withNamedExtra(LoanTransferTabsActivity.accountExtraKey, account).
						setTargetClass(LoanTransferStatusActivity.class)
				);
			}
		}.setShowErrorDialog(false).start();
	}
}
