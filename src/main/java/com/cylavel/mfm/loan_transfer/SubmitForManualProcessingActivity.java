/*
 * Form for sending a loan transfer to manual processing with a receipt photo. On first creation it
 * takes the image file from the extras, starts the accounts and loan-types loaders, and prefills
 * fields when earlier transfer info is passed back. onRefreshData feeds loader results into the
 * dropdowns and offers a retry dialog when accounts fail to load. Continue validates every field
 * and, only if all pass, opens ManualProcessingConfirmActivity with the info, account and image
 * file. Tapping the receipt checks camera permission, then launches the camera; its result
 * replaces the shown image.
 */
package com.cylavel.mfm.loan_transfer;

import com.cylavel.mfm.UiRegionRegistry;
import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.view.View;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.SimpleTextWatcher;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.common.R;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.document_photo.AbstractCameraActivity;
import com.cylavel.mfm.document_photo.CameraActivity;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.loan_transfer.json.AccountItem;
import com.cylavel.mfm.loan_transfer.json.LoanTransferInfo;
import com.cylavel.mfm.loan_transfer.json.LoanType;
import com.cylavel.mfm.ui.EnhancedSubsamplingScaleImageView;
import com.cylavel.mfm.ui.FloatingLabelTextInput;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.ui.dropdown.Dropdown;
import com.cylavel.mfm.util.MfmUtils;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class SubmitForManualProcessingActivity extends MfmActivity {
	@InjectView(R.id.image) private EnhancedSubsamplingScaleImageView receiptImage;
	@InjectView(com.cylavel.ofxclmobile.R.id.accountTransferToDropdown) private Dropdown<AccountItem> accountDropdown;
	@InjectView(com.cylavel.ofxclmobile.R.id.transferAmount) private FloatingLabelTextInput amountInput;
	@InjectView(com.cylavel.ofxclmobile.R.id.loanType) private Dropdown<LoanType> loanTypeDropdown;
	@InjectView(com.cylavel.ofxclmobile.R.id.cardNumber) private FloatingLabelTextInput cardNumberInput;
	@InjectView(com.cylavel.ofxclmobile.R.id.continueButton) private View continueButton;

	@Inject private LoanTransferService service;
	@Inject private SessionConfig sessionConfig;

	/**
	 * validationEnabled stays false until the first Continue, so amount errors do not appear while
	 * typing. loanType holds a selection waiting for the loan types to load.
	 */
	@RecordManaged private boolean validationEnabled;
	@RecordManaged private File imageFile;
	@RecordManaged private LoanType loanType;

	public SubmitForManualProcessingActivity() {
		super(UiRegionRegistry.manualProcessingRegion);
	}

	@Override protected void updateVisibility() {
		setContentView(com.cylavel.ofxclmobile.R.layout.lt_submit_for_manual_processing_activity);
		setTitle(com.cylavel.ofxclmobile.R.string.loanTransferTransferBalanceTitle);

		accountDropdown.setAdjusterClass(AccountDropdownAdjuster.class);
		MfmApp.localizeDropdown(accountDropdown);
		ViewListeners.addTextWatcher(amountInput.getEditText(), new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if (validationEnabled) {
					validateAmount();
				}
			}
		});
		ViewListeners.setOnClickListener(receiptImage, this::takeReceiptPhoto);
		ViewListeners.setOnClickListener(continueButton, this::submit);

		// Loaders start and prefill is applied only on first creation; later calls keep what the
		// user has entered.
		if (isFirstCreate()) {
			imageFile = (File) getExtra("com.cylavel.mfm.CameraActivity#IMAGE_FILE");
			service.accountsLoader.getOrLoad();
			service.loanTypesLoader.getOrLoad();
			final LoanTransferInfo details = (LoanTransferInfo) getExtra(LoanTransferTabsActivity.infoExtraKey);
			if (details != null) {
				accountDropdown.setSelectedItem((AccountItem) getExtra(LoanTransferTabsActivity.accountExtraKey));
				amountInput.setText(MfmUtils.toTwoDecimalString(details.amount));
				loanType = details.loanType;
				cardNumberInput.setText(details.cardNumber);
			}
		}

		// The pending loanType field is used here because the dropdown has no items until
		// loanTypesLoader finishes.
		AndroidUtils.setVisible(cardNumberInput, sessionConfig.loanTransfer.cardNumberSettings.enabled && loanType == LoanType.CREDIT_CARD);

		receiptImage.setImage(imageFile);

		loanTypeDropdown.setAdjusterClass(LoanTypeDropdownAdjuster.class);
		loanTypeDropdown.setOnSelectionChangedListener(this::updateCardNumberVisibility);

		ViewListeners.addTextWatcher(cardNumberInput.getEditText(), new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// While typing, a now-valid visible card number clears its error. Validation
				// failures are raised only in validateAndContinue.
				if (AndroidUtils.isVisible(cardNumberInput)
					&& MfmUtils.validateCardNumber(cardNumberInput, sessionConfig.loanTransfer.cardNumberSettings.strictValidation)) {
					cardNumberInput.setError(null);
				}
			}
		});
	}

	private void submit() {
		validationEnabled = true;
		validateAndContinue();
	}

	private void updateCardNumberVisibility(LoanType loanType) {
		// The card number field is shown only when the session enables it and the type is
		// CREDIT_CARD.
		final boolean visible = sessionConfig.loanTransfer.cardNumberSettings.enabled && loanType == LoanType.CREDIT_CARD;
		AndroidUtils.setVisible(cardNumberInput, visible);
		if (visible) {
			MfmUtils.requestFocusUnlessTalkback(cardNumberInput);
		}
	}

	@Override protected void onRefreshData() {
		accountDropdown.setItems(service.accounts);
		accountDropdown.setLoading(service.accountsLoader.hasPending());
		// The error is cleared before the dialog is shown, so the next refresh does not open a
		// second dialog.
		if (service.accountsLoader.getLastError() != null) {
			service.accountsLoader.clearError();
			new RetryDialog().show();
		}
		loanTypeDropdown.setLoading(service.loanTypesLoader.hasPending());
		// Items are set only after loading completes. The pending loanType is applied once and
		// then nulled, so later refreshes do not override the user's choice.
		if(!service.loanTypesLoader.hasPending() && service.loanTypesLoader.isFinished()) {
			loanTypeDropdown.setItems(service.loanTypes);
			if (loanType != null) {
				loanTypeDropdown.setSelectedItem(loanType);
				loanType = null;
			}
		}
	}

	@Override protected void onPermissionResult(int requestCode, Object item) {
		// takeReceiptPhoto checks the permission again itself, so calling it for any permission
		// result is harmless.
		takeReceiptPhoto();
	}

	private void validateAndContinue() {
		// Every check runs without returning early, so all invalid fields show their errors in one
		// pass.
		boolean valid = true;

		final AccountItem account = accountDropdown.getSelectedItem();
		if(account == null) {
			accountDropdown.setError(ResourceUtils.getText(com.cylavel.ofxclmobile.R.string.msgRequiredField));
			valid = false;
		}

		if (!validateAmount()) {
			MfmUtils.requestFocusUnlessTalkback(amountInput);
			valid = false;
		}
		if(loanTypeDropdown.getSelectedItem() == null) {
			loanTypeDropdown.setError(ResourceUtils.getText(com.cylavel.ofxclmobile.R.string.msgInvalidSourceAccount));
			valid = false;
		}
		if (AndroidUtils.isVisible(cardNumberInput)
			&& !MfmUtils.validateCardNumber(cardNumberInput, sessionConfig.loanTransfer.cardNumberSettings.strictValidation)) {
			MfmUtils.requestFocusUnlessTalkback(cardNumberInput);
			valid = false;
		}

		if (valid) {
			final LoanTransferInfo loanTransferInfo = new LoanTransferInfo();
			loanTransferInfo.amount = parseAmount();
			loanTransferInfo.loanType = loanTypeDropdown.getSelectedItem();
			// A hidden card number field sends null, not its leftover text.
			loanTransferInfo.cardNumber = AndroidUtils.isVisible(cardNumberInput) ? cardNumberInput.getEditableText().toString() : null;
			ActivityLauncher.create().
				withNamedExtra(LoanTransferTabsActivity.infoExtraKey, loanTransferInfo).
				withNamedExtra(LoanTransferTabsActivity.accountExtraKey, accountDropdown.getSelectedItem()).
				withNamedExtra("com.cylavel.mfm.CameraActivity#IMAGE_FILE", imageFile).
				launchForDefaultResultTo(ManualProcessingConfirmActivity.class);
		}
	}

	@Override protected void onActivityResultCustom(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
			case Activity.RESULT_OK:
				// Only RESULT_OK replaces the image; a cancel keeps the previous file.
				imageFile = (File)data.getSerializableExtra("com.cylavel.mfm.CameraActivity#IMAGE_FILE");
				receiptImage.setImage(imageFile);
				break;
			case Activity.RESULT_CANCELED:
				break;
			default:
				// Other result codes are turned into a message resource by
				// AbstractCameraActivity.setFabBottomMargin and shown in a dialog.
				MfmApp.showDialog(ResourceUtils.getText(AbstractCameraActivity.setFabBottomMargin(resultCode)));
		}
	}

	private class RetryDialog extends DialogBuilder {
		final CharSequence retryLabel = ResourceUtils.getText(com.cylavel.ofxclmobile.R.string.menuRetry);

		private RetryDialog() {
			setTitleRes(com.cylavel.ofxclmobile.R.string.loanTransferSubmitForManualProcessingCantLoadQualifyingAccounts);
			setMessageRes(com.cylavel.ofxclmobile.R.string.loanTransferSubmitForManualProcessingDoYouWantToRetryOrCloseScreen);
			addButton(ResourceUtils.getText(com.cylavel.ofxclmobile.R.string.menuClose));
			addButton(retryLabel);
		}

		@Override protected void onResult(Object item) {
			// Buttons are compared by identity with the same retryLabel instance passed to
			// addButton. Any other choice, including Close, finishes the current activity.
			if(item == retryLabel) {
				service.accountsLoader.getOrLoad();
			} else {
				ResourceUtils.getCurrentActivity().finish();
			}
		}
	}

	private boolean validateAmount() {
		if (!MfmUtils.validateAmountInput(amountInput)) {
			return false;
		}
		final AccountItem account = accountDropdown.getSelectedItem();
		// With 100.00 available and "150" typed, the parsed 150.00 is greater, so compareTo is
		// negative and the error quotes the 100.00 balance.
		if (account != null && account.availableAmount.compareTo(parseAmount()) < 0) {
			amountInput.setError(MfmApp.getString(
				com.cylavel.ofxclmobile.R.string.loanTransferMsgTransferLimitOverdraft,
				"availableBalanceTransfer", MfmUtils.toCurrencyString(account.availableAmount)
			));
			return false;
		}
		return true;
	}

	private BigDecimal parseAmount() {
		try {
			// Input is rounded to cents with HALF_UP: "12.345" becomes 12.35 and "12.3" becomes
			// 12.30; non-numeric text gives null.
			return new BigDecimal(amountInput.getEditableText().toString()).setScale(2, RoundingMode.HALF_UP);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private void takeReceiptPhoto() {
		// Without camera permission, the user is asked and the method returns. onPermissionResult
		// then calls it again.
		if (!AndroidUtils.hasPermission("android.permission.CAMERA")) {
			askPermissions(com.cylavel.ofxclmobile.R.string.permissionLoanShortMessage, new String[]{"android.permission.CAMERA"});
			return;
		}

		ActivityLauncher.create().
			withNamedExtra("com.cylavel.mfm.CameraActivity#HEADER",
				ResourceUtils.getString(com.cylavel.ofxclmobile.R.string.loanTransferSubmitForManualProcessingCameraLabel)).
			withNamedExtra("com.cylavel.mfm.CameraActivity#IMAGE_FILE", ResourceUtils.createImageFile()).
			launchForDefaultResultTo(CameraActivity.class);
	}
}
