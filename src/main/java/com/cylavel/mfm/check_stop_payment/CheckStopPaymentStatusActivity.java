/*
 * Shows the outcome of a stop-payment request, built on AccountStatusActivity, whose constructor
 * receives this screen's region, layout and CheckStopPaymentActivity.class. loadData reads the
 * extras set by the confirm screen's submit task and fills the message, check number, amount,
 * payee and reason views. getTransactionStatus derives success or failure from the result extra,
 * and the message colour follows the inherited transactionStatus.
 */
package com.cylavel.mfm.check_stop_payment;

import android.view.View;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.FeatureSettingsRegistry2;
import com.cylavel.mfm.InternalFeature;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.TransactionStatus;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ui.AccountStatusActivity;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.util.MfmUtils;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class CheckStopPaymentStatusActivity extends AccountStatusActivity {
	static final String EXTRA_RESULT = LangUtils.newToken();

	static final String EXTRA_CHECK_NUMBER = LangUtils.newToken();

	static final String EXTRA_AMOUNT = LangUtils.newToken();

	static final String EXTRA_PAYEE = LangUtils.newToken();

	static final String EXTRA_REASON = LangUtils.newToken();

	@InjectView(com.cylavel.mfm.common.R.id.message)
	private TextView messageText;

	@InjectView(com.cylavel.ofxclmobile.R.id.payeeName)
	private TextView payeeText;

	@InjectView(com.cylavel.ofxclmobile.R.id.reason)
	private TextView reasonText;

	@InjectView(com.cylavel.ofxclmobile.R.id.checkNumber)
	private TextView checkNumberText;

	@InjectView(com.cylavel.ofxclmobile.R.id.checkNumberLabel)
	private TextView checkNumberLabel;

	@InjectView(com.cylavel.ofxclmobile.R.id.amount)
	private TextView amountText;

	@InjectView(com.cylavel.ofxclmobile.R.id.payeeNameWrapper)
	private View payeeWrapper;

	@InjectView(com.cylavel.ofxclmobile.R.id.reasonWrapper)
	private View reasonWrapper;

	@Inject
	private FeatureSettingsRegistry2 featureSettings;

	public CheckStopPaymentStatusActivity() {
		super(UiRegionRegistry.checkStopPaymentStatusRegion, new MfmActivity.Options().setAppBarVisible(true), CheckStopPaymentActivity.class,
			com.cylavel.ofxclmobile.R.layout.check_stop_payment_status_activity);
	}

	@Override
	protected void loadData() {
		setTitle(com.cylavel.ofxclmobile.R.string.titleCheckStopPayment);

		CheckStopService.StopPaymentResult result = (CheckStopService.StopPaymentResult) getExtra(EXTRA_RESULT);
		String checkNumber = (String) getExtra(EXTRA_CHECK_NUMBER);
		String amount = (String) getExtra(EXTRA_AMOUNT);
		String payee = (String) getExtra(EXTRA_PAYEE);
		String reason = (String) getExtra(EXTRA_REASON);

		// A null result, left when the request threw, shows the inherited title instead of a
		// server message.
		messageText.setText(result == null ? title : result.message);
		messageText.setTextColor(ResourceUtils.getColor(transactionStatus == TransactionStatus.SUCCESS ? com.cylavel.mfm.service.R.color.textPrimaryOnBackground : com.cylavel.ofxclmobile.R.color.failureMessageColor));

		checkNumberText.setText(MfmApp.getString(com.cylavel.ofxclmobile.R.string.checkNumberFormat, "checkNumber", checkNumber));
		// The plural label is used only when range entry is enabled, as on the confirm screen.
		CheckStopPaymentGuard.runIfRangeEnabled(featureSettings.getFeatureSettingsFor(InternalFeature.CHECK_STOP_PAYMENT), () ->
			showRangeLabel()
		);

		// The amount wrapper's visibility is decided by setTextAndVisibility from the formatted
		// amount, as are the payee and reason wrappers from their values.
		AndroidUtils.setTextAndVisibility(amountText, MfmUtils.formatGroupedCurrency(amount), findViewById(com.cylavel.ofxclmobile.R.id.amountWrapper));
		AndroidUtils.setTextAndVisibility(payeeText, payee, payeeWrapper);
		AndroidUtils.setTextAndVisibility(reasonText, reason, reasonWrapper);
	}

	private void showRangeLabel() {
		checkNumberLabel.setText(com.cylavel.ofxclmobile.R.string.labelCheckNumbers);
	}

	@Override
	protected boolean updateSecureFlag() {
		return accountManager.accountsTask.isSucceeded();
	}

	@Override
	protected TransactionStatus getTransactionStatus() {
		// Success requires a non-null result whose succeeded flag is set, so a missing result
		// counts as failed.
		CheckStopService.StopPaymentResult result = (CheckStopService.StopPaymentResult) getExtra(EXTRA_RESULT);
		return result != null && result.succeeded ? TransactionStatus.SUCCESS : TransactionStatus.FAILED;
	}
}
