/*
 * Review screen for an external transfer. It shows the TransferRequest passed as an extra, keeps
 * Confirm disabled until the terms box is checked, and submits the request in a status dialog
 * task. Whether the task succeeds or fails, it logs an analytics event and moves on to the status
 * screen with the request, the result and a reason text; result is still null when createTransfer
 * threw.
 */
package com.cylavel.mfm.eft;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.ViewScope;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.ClientMessageException;
import com.cylavel.mfm.ConfirmActivity;
import com.cylavel.mfm.DateFormats;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.accounts.AccountDropdownAdapter;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.eft.wsdl2java.CreateTransferResult;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.ui.StatusDialogTask;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;
import javax.xml.ws.http.HTTPException;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class EftTransferConfirmActivity extends ConfirmActivity {
	/**
	 * Random token made when the class loads; callers must store the TransferRequest under this
	 * key.
	 */
	static final String transferKey = LangUtils.newToken();

	@Inject
	private SessionConfig iwsService;
	@Inject
	private AccountDropdownAdapter accountManager;

	@InjectView(R.id.fromAccountField)
	private TextView fromAccountField;
	@InjectView(R.id.fromAccountDetailsField)
	private TextView fromAccountDetailsField;
	@InjectView(R.id.toAccountField)
	private TextView toAccountField;
	@InjectView(R.id.toAccountDetailsField)
	private TextView toAccountDetailsField;
	@InjectView(R.id.amountField)
	private TextView amountField;
	@InjectView(R.id.startDateWrapper)
	private View startDateWrapper;
	@InjectView(R.id.startDateField)
	private TextView startDateField;
	@InjectView(R.id.frequencyWrapper)
	private View frequencyWrapper;
	@InjectView(R.id.frequencyField)
	private TextView frequencyField;
	@InjectView(R.id.endRecurrenceWrapper)
	private View endRecurrenceWrapper;
	@InjectView(R.id.endRecurrenceField)
	private TextView endRecurrenceField;
	@InjectView(R.id.memoView)
	private View memoView;
	@InjectView(R.id.memoField)
	private TextView memoField;
	@InjectView(R.id.termsAndConditionsField)
	private CompoundButton termsCheckbox;
	@InjectView(R.id.termsAndConditions)
	private WebView termsWebView;
	@InjectView(R.id.confirmButton)
	private Button confirmButton;

	/**
	 * Drives both the checkbox and the button below, so rebuilding the view restores them
	 * together.
	 */
	@RecordManaged
	private boolean termsAccepted;

	public EftTransferConfirmActivity() {
		super(UiRegionRegistry.eftConfirmRegion);
	}

	@Override
	protected void updateVisibility() {
		setContentView(R.layout.eft_transfer_confirm_activity);
		setTitle(R.string.eftConfirmTransferTitle);

		final EftTransferManager.TransferRequest request = (EftTransferManager.TransferRequest) getExtra(transferKey);

		fromAccountField.setText(accountManager.toText(request.fromAccount));
		AndroidUtils.setTextOrHide(fromAccountDetailsField,
				accountManager.secondaryTextOrNull(request.fromAccount));
		toAccountField.setText(accountManager.toText(request.toAccount));
		AndroidUtils.setTextOrHide(toAccountDetailsField, accountManager.secondaryTextOrNull(request.toAccount));
		amountField.setText(MfmUtils.formatGroupedCurrency(request.amount));

		// The start date row follows EftFormatter.isScheduled(), while the frequency and end rows
		// follow the request's frequency; their texts are filled only when scheduled.
		final boolean isScheduled = EftFormatter.isScheduled();
		AndroidUtils.setVisible(startDateWrapper, isScheduled);
		AndroidUtils.setVisible(frequencyWrapper, request.frequency != Frequency.NONE);
		AndroidUtils.setVisible(endRecurrenceWrapper, request.frequency != Frequency.NONE);
		if (isScheduled) {
			startDateField.setText(DateFormats.longDateFormat.format(request.startDate));
			frequencyField.setText(EftFormatter.formatFrequency(request.frequency, request.startDate));
			endRecurrenceField.setText(EftFormatter.formatEndRecurrence(request.endRecurrence, request.endDate, request.repeatCount));
		}

		AndroidUtils.setTextAndVisibility(memoField, request.memo, memoView);

		termsCheckbox.setChecked(termsAccepted);
		confirmButton.setEnabled(termsAccepted);
		ViewListeners.setOnCheckedChangeListener(termsCheckbox, new Runnable() {
			@Override
			public void run() {
				// Reads the checked state from ViewScope, not from termsCheckbox directly.
				termsAccepted = ViewScope.isChecked();
				confirmButton.setEnabled(termsAccepted);
			}
		});

		// The confirmation text is run through MfmApp.formatString, then its link is pointed at
		// the configured terms link.
		MfmUtils.showHtmlContentWithStyle(termsWebView, MfmUtils.formatLinkText((CharSequence) MfmApp.formatString(
				ResourceUtils.getString(R.string.eftConfirmationText)), iwsService.config.termsLink),
				null, R.style.Body1_TextSecondaryOnBackground);

		// submitTransfer is static, so the task keeps the request but no reference to this
		// activity.
		setSingleClickListener(confirmButton, new Runnable() {
			@Override
			public void run() {
				submitTransfer(request);
			}
		});
	}

	private static void submitTransfer(final EftTransferManager.TransferRequest transferRequest) {
		// The error dialog is turned off, so every failure is reported through the status screen
		// instead.
		new StatusDialogTask() {
			// Not set anywhere here; the task relies on injection to supply it.
			@Inject
			EftTransferManager transferManager;

			CreateTransferResult result;

			@Override
			protected void doInBackground() {
				// Stays null if createTransfer throws.
				result = transferManager.createTransfer(transferRequest);
			}

			@Override
			protected void onComplete() {
				final Throwable throwable = getFailure();

				CharSequence statusReason;
				// A ClientMessageException's message is shown as is; any other failure gets the
				// generic failure text, and success has no reason.
				if (throwable == null) {
					statusReason = null;
				} else if (throwable instanceof ClientMessageException) {
					statusReason = throwable.getMessage();
				} else {
					statusReason = ResourceUtils.getText(R.string.eftFailedMessage);
				}

				// RESULT_KEY puts the destination type first, so to-type X and from-type Y give
				// X_TO_Y. The error code is only added for an HTTPException, but its value is
				// computed either way, as 0 otherwise. Double.parseDouble throws if amount is not
				// numeric text.
				ViewAnalytics.trackEvent(
						new AnalyticsMetaEvent(EventType.TRANSACTION)
								.put(AnalyticsMetaField.ACTION, isSucceeded() ? "EFT_TRANSFER" : "EFT_TRANSFER_FAILED")
								.put(AnalyticsMetaField.RESULT_KEY, String.format("%s_TO_%s",
										transferRequest.toAccount.type.value, transferRequest.fromAccount.type.value))
								.put(AnalyticsMetaField.RESULT_ALIAS, isSucceeded() ? "success" : "failed")
								.put(AnalyticsMetaField.CURRENCY, MfmUtils.currencyCode)
								.putIf(isFailed() && throwable instanceof HTTPException,
										AnalyticsMetaField.ERROR_CODE, ((throwable instanceof HTTPException) ? ((HTTPException) throwable).getStatusCode() : 0))
								.putIf(isFailed() && throwable != null, AnalyticsMetaField.MESSAGE,
										throwable != null ? throwable.getMessage() : null)
								.put(AnalyticsMetaField.FROM_ACCOUNT, transferRequest.fromAccount.accountId)
								.put(AnalyticsMetaField.FROM_ACCT_TYPE, transferRequest.fromAccount.type.value)
								.put(AnalyticsMetaField.TO_ACCOUNT, transferRequest.toAccount.accountId)
								.put(AnalyticsMetaField.TO_ACCT_TYPE, transferRequest.toAccount.type.value)
								.put(AnalyticsMetaField.VALUE, Double.parseDouble(transferRequest.amount)));
				// Assumes the current activity is a ConfirmActivity; video is turned off before
				// leaving for the status screen.
				final ConfirmActivity confirmActivity = (ConfirmActivity) ResourceUtils.getCurrentActivity();
				confirmActivity.setVideoEnabled(false);
				// The status screen gets the original request, the result that may be null, and
				// statusReason.
				ConfirmActivity.navigateToStatus(this, ActivityLauncher.create()
						.withNamedExtra(EftTransferStatusActivity.transferInfoKey, transferRequest)
						.withNamedExtra(EftTransferStatusActivity.resultKey, result)
						.setTargetClass(EftTransferStatusActivity.class), statusReason);
			}
		}.setShowErrorDialog(false).start();
	}
}
