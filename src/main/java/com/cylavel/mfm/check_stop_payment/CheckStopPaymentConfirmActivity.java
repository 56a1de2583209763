/*
 * Shows the values entered on the stop-payment form for review and submits the request.
 * updateVisibility reads the extras set by CheckStopPaymentActivity into fields and fills the
 * summary views. Tapping confirm either shows ConfirmDialog, whose OK button submits, or submits
 * at once, depending on the feature's isConfirmationEnabled setting. submitStopPayment sends a
 * single-check or range request through CheckStopService in a StatusDialogTask, logs an analytics
 * event and then moves on to CheckStopPaymentStatusActivity whether the request succeeded or
 * failed.
 */
package com.cylavel.mfm.check_stop_payment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.ConfirmActivity;
import com.cylavel.mfm.FeatureSettingsRegistry2;
import com.cylavel.mfm.InternalFeature;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.accounts.json.Account;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.AnalyticsTracker;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.ui.AccountStatusActivity;
import com.cylavel.mfm.ui.StatusDialogTask;
import com.cylavel.mfm.util.JavaScriptAccountFormatter;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;
import javax.xml.ws.http.HTTPException;
import org.apache.commons.lang3.StringUtils;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class CheckStopPaymentConfirmActivity extends ConfirmActivity {

	/**
	 * The extra keys come from LangUtils.newToken(), so senders must use these constants rather
	 * than literal strings.
	 */
	static final String EXTRA_ACCOUNT = LangUtils.newToken();

	static final String EXTRA_CHECK_NUMBER = LangUtils.newToken();

	static final String EXTRA_AMOUNT = LangUtils.newToken();

	static final String EXTRA_PAYEE = LangUtils.newToken();

	static final String EXTRA_REASON = LangUtils.newToken();

	@InjectView(R.id.checkStopPaymentConfirmWrapper)
	private View checkWrapper;

	@InjectView(R.id.checkStopPaymentConfirm)
	private TextView confirmText;

	@InjectView(R.id.account)
	private TextView accountText;

	@InjectView(R.id.checkNumber)
	private TextView checkNumberText;

	@InjectView(R.id.checkNumberLabel)
	private TextView checkNumberLabel;

	@InjectView(R.id.amount)
	private TextView amountText;

	@InjectView(R.id.payeeNameWrapper)
	private View payeeWrapper;

	@InjectView(R.id.reasonWrapper)
	private View reasonWrapper;

	@InjectView(R.id.payeeName)
	private TextView payeeText;

	@InjectView(R.id.reason)
	private TextView reasonText;

	@InjectView(R.id.confirmButton)
	private Button confirmButton;

	@Inject
	private FeatureSettingsRegistry2 featureSettings;

	/**
	 * Filled from the extras in updateVisibility. ConfirmDialog reads them back from the current
	 * activity when OK is pressed.
	 */
	private Account account;

	private String checkNumber;

	private String amount;

	private String payee;

	private String reason;

	public CheckStopPaymentConfirmActivity() {
		super(UiRegionRegistry.checkStopPaymentConfirmRegion);
	}

	@Override
	protected void updateVisibility() {
		setContentView(R.layout.check_stop_payment_confirm_activity);

		setTitle(R.string.titleCheckStopPaymentConfirm);

		account = (Account) getExtra(EXTRA_ACCOUNT);
		checkNumber = (String) getExtra(EXTRA_CHECK_NUMBER);
		amount = (String) getExtra(EXTRA_AMOUNT);
		payee = (String) getExtra(EXTRA_PAYEE);
		reason = (String) getExtra(EXTRA_REASON);

		accountText.setText(JavaScriptAccountFormatter.formatTitle(account));

		// The value is the raw text, either a single number or 'first-last'.
		checkNumberText.setText(MfmApp.getString(R.string.checkNumberFormat, "checkNumber", checkNumber));

		// The label switches to the plural form only when range entry is enabled.
		CheckStopPaymentGuard.runIfRangeEnabled(featureSettings.getFeatureSettingsFor(InternalFeature.CHECK_STOP_PAYMENT), () ->
			useRangeLabel()
		);

		// Amount, payee and reason are set together with their label or wrapper through
		// setTextAndVisibility, which decides the visibility from the value passed in.
		AndroidUtils.setTextAndVisibility(amountText, MfmUtils.formatGroupedCurrency(amount), findViewById(R.id.amountLabel));
		AndroidUtils.setTextAndVisibility(payeeText, payee, payeeWrapper);
		AndroidUtils.setTextAndVisibility(reasonText, reason, reasonWrapper);

		// Passes the view's existing layout text back in, so setTextAndVisibility decides the
		// wrapper's visibility from it.
		AndroidUtils.setTextAndVisibility(confirmText, confirmText.getText(), checkWrapper);

		setSingleClickListener(confirmButton, new Runnable() {
			@Override
			public void run() {
				// When the feature settings or their stop-payment part are missing,
				// runByConfirmation runs neither action and the tap does nothing.
				CheckStopPaymentGuard.runByConfirmation(featureSettings.getFeatureSettingsFor(InternalFeature.CHECK_STOP_PAYMENT),
					() ->
						showConfirmDialog()
					, () ->
						submit()
				);
			}

			private void showConfirmDialog() {
				new ConfirmDialog().show();
			}



			private void submit() {
				CheckStopPaymentConfirmActivity.submitStopPayment(account, amount, checkNumber, payee, reason);
			}
		});

		registerOffsetViews(new View[]{confirmButton});
	}

	private void useRangeLabel() {
		checkNumberLabel.setText(R.string.labelCheckNumbers);
	}

	/**
	 * Static and given every value as an argument, so the task holds no reference to the activity.
	 * Both the confirm button path and ConfirmDialog call it.
	 */
	private static void submitStopPayment(final Account account, final String amount, final String checkNumber, final String payee, final String reason) {
		// The task is started with its error dialog turned off, and the failure path still leads
		// to the status screen through onComplete.
		new StatusDialogTask() {
			CheckStopService.StopPaymentResult result;

			@Inject
			CheckStopService stopPaymentService;

			@Inject
			@SuppressWarnings("unused")
			private AnalyticsTracker tracker;

			@Override
			protected void doInBackground() {
				// A range is recognized by the separator, so '100-105' is sent with 100 as first
				// and 105 as last. getRangeError has already checked that text on the form.
				if (checkNumber.contains(CheckStopPaymentActivity.RANGE_SEPARATOR)) {
					String[] split = checkNumber.split(CheckStopPaymentActivity.RANGE_SEPARATOR);
					result = stopPaymentService.stopCheckRange(account.id, amount, split[0], split[1], payee, reason);
				} else {
					result = stopPaymentService.stopCheck(account.id, amount, checkNumber, payee, reason);
				}
			}

			@Override
			protected void onSuccess() {
				// onSuccess means the request returned; result.succeeded tells whether the stop
				// was accepted, so this event can still record a failure. The amount is logged as
				// a number only when it is not blank.
				Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.STOP_PAYMENT)
					.put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
					.put(AnalyticsMetaField.ACTION, "MW_REQUEST")
					.put(AnalyticsMetaField.RESULT_KEY, result.succeeded ? "STOP_PAYMENT_SUCCESS" : "STOP_PAYMENT_FAILED")
					.put(AnalyticsMetaField.RESULT_ALIAS, result.succeeded ? "success" : "failed")
					.putIf(StringUtils.isNotBlank(amount), AnalyticsMetaField.VALUE, StringUtils.isBlank(amount) ? 0 : Double.valueOf(amount))
					.put(AnalyticsMetaField.TO_ACCT_TYPE, account.type.name())
					.put(AnalyticsMetaField.CURRENCY, MfmUtils.currencyCode)
				);
			}

			@Override
			protected void onFailure() {
				// A thrown failure leaves result null. The HTTP status is added only for an
				// HTTPException, and the message only when a failure object exists.
				Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.STOP_PAYMENT)
					.put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
					.put(AnalyticsMetaField.ACTION, "MW_REQUEST")
					.put(AnalyticsMetaField.RESULT_KEY, "STOP_PAYMENT_FAILED")
					.put(AnalyticsMetaField.RESULT_ALIAS, "failed")
					.putIf(StringUtils.isNotBlank(amount), AnalyticsMetaField.VALUE, StringUtils.isBlank(amount) ? 0 : Double.valueOf(amount))
					.putIf(getFailure() instanceof HTTPException, AnalyticsMetaField.ERROR_CODE,
						getFailure() instanceof HTTPException ? ((HTTPException) getFailure()).getStatusCode() : 0)
					.putIf(getFailure() != null, AnalyticsMetaField.MESSAGE, getFailure() != null ? getFailure().getMessage() : null)
					.put(AnalyticsMetaField.TO_ACCT_TYPE, account.type.name())
					.put(AnalyticsMetaField.CURRENCY, MfmUtils.currencyCode)
				);
			}

			@Override
			protected void onComplete() {
				// Runs after both success and failure, and the current activity must be a
				// ConfirmActivity. A null result left by a failure reaches the status screen,
				// which treats it as failed.
				ConfirmActivity activity = (ConfirmActivity) ResourceUtils.getCurrentActivity();
				activity.setVideoEnabled(false);
				ConfirmActivity.navigateToStatus(this, ActivityLauncher.create()
						.withNamedExtra(CheckStopPaymentStatusActivity.EXTRA_RESULT, result)
						.withNamedExtra(AccountStatusActivity.ACCOUNT_ID_KEY, account.id)
						.withNamedExtra(AccountStatusActivity.FALLBACK_TEXT_KEY, JavaScriptAccountFormatter.formatDescriptionHead(account))
						.withNamedExtra(CheckStopPaymentStatusActivity.EXTRA_CHECK_NUMBER, checkNumber)
						.withNamedExtra(CheckStopPaymentStatusActivity.EXTRA_AMOUNT, amount)
						.withNamedExtra(CheckStopPaymentStatusActivity.EXTRA_PAYEE, payee)
						.withNamedExtra(CheckStopPaymentStatusActivity.EXTRA_REASON, reason)
						.setTargetClass(CheckStopPaymentStatusActivity.class)
				);
			}
		}.setShowErrorDialog(false).start();
	}

	/**
	 * Asks the member to confirm before submitting. Its result handler works on the current
	 * activity rather than on a stored reference.
	 */
	private static class ConfirmDialog extends DialogBuilder {
		private ConfirmDialog() {
			setTag("Check Stop Payment Confirmation Dialog");
			setMessage(ResourceUtils.getCharSequence(R.string.checkStopPaymentWarning));
			setTitle2(ResourceUtils.getCharSequence(R.string.checkStopPaymentConfirmationDialogTitle));
			addCancelButton();
			addOkButton();
		}

		@Override
		protected void onResult(Object which) {
			// OK is recognized by identity against OK_LABEL and submits with the fields of the
			// current confirm activity. Any other result turns that activity's video off.
			if (which == OK_LABEL) {
				CheckStopPaymentConfirmActivity activity = (CheckStopPaymentConfirmActivity) ResourceUtils.getCurrentActivity();
				CheckStopPaymentConfirmActivity.submitStopPayment(activity.account, activity.amount, activity.checkNumber, activity.payee, activity.reason);
			} else {
				((ConfirmActivity) ResourceUtils.getCurrentActivity()).setVideoEnabled(false);
			}
		}
	}
}
