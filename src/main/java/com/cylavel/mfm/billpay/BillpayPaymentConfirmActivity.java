/*
 * Shows a bill payment for confirmation and submits it when the user confirms. updateVisibility
 * reads the payee, payment, optional ebill, source account and date from intent extras, fills the
 * summary views and binds the confirm button to submitPayment. submitPayment attaches the payee
 * and picks a StatusDialogTask: a plain payment through BillPayService.addPayment when no ebill
 * was passed, or an ebill payment through EbillService.payEbill otherwise. Each task's onComplete,
 * on success or failure, turns off the activity's video, records an analytics event and opens the
 * status screen with the resulting payment and the payee.
 */
package com.cylavel.mfm.billpay;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.ConfirmActivity;
import com.cylavel.mfm.DateFormats;
import com.cylavel.mfm.InternalFeature;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.TransactionStatus;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.billpay.json.BillPayAccount;
import com.cylavel.mfm.billpay.json.Ebill;
import com.cylavel.mfm.billpay.json.Payee;
import com.cylavel.mfm.billpay.json.Payment;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.menu.BaseMenuHandler;
import com.cylavel.mfm.ui.StatusDialogTask;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;
import javax.xml.ws.http.HTTPException;
import org.apache.commons.lang3.StringUtils;

import java.util.Calendar;
import java.util.Date;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class BillpayPaymentConfirmActivity
		extends ConfirmActivity
{
	/**
	 * Extra keys callers must use. The payment itself arrives under
	 * BillpayPaymentStatusActivity.paymentExtraKey, the same key later used to pass the result to
	 * the status screen.
	 */
	static final String accountKey = LangUtils.newToken();

	static final String payeeKey = LangUtils.newToken();

	static final String ebillKey = LangUtils.newToken();

	static final String dateKey = LangUtils.newToken();

	@Inject
	private SessionConfig iwsService;

	@InjectView(R.id.account)
	private TextView accountView;

	@InjectView(R.id.payeeName)
	private TextView payeeNameView;

	@InjectView(R.id.payeeMaskedAcctNumber)
	private TextView maskedAccountView;

	@InjectView(R.id.ebillLabel)
	private View ebillLabelView;

	@InjectView(R.id.ebill)
	private TextView ebillView;

	@InjectView(R.id.amount)
	private TextView amountView;

	@InjectView(R.id.date)
	private TextView dateView;

	@InjectView(R.id.memoView)
	private View memoContainer;

	@InjectView(R.id.memo)
	private TextView memoView;

	@InjectView(R.id.dateLabel)
	private TextView dateLabel;

	@InjectView(R.id.confirmButton)
	private Button confirmButton;

	public BillpayPaymentConfirmActivity()
	{
		super(UiRegionRegistry.billPayPaymentConfirmRegion);
	}

	@Override
	protected void updateVisibility()
	{
		setContentView(R.layout.billpay_payment_confirm_activity);
		setTitle(R.string.titleBillpayConfirm);
		UiRegion region = this.<UiRegion>getExtra(REGION_EXTRA_KEY);
		if (region != null) {
			// The region extra only chooses between billpayPaymentConfirmRegion for PAYAPERSON and
			// billPayPaymentConfirmRegion otherwise; the two names differ only in the capital P.
			// Without the extra, the constructor's region stays.
			setRegion(region.feature == InternalFeature.PAYAPERSON ? UiRegionRegistry.billpayPaymentConfirmRegion
					: UiRegionRegistry.billPayPaymentConfirmRegion);
		}

		Payee payee = this.<Payee>getExtra(payeeKey);
		Payment payment = this.<Payment>getExtra(BillpayPaymentStatusActivity.paymentExtraKey);
		Ebill ebill = this.<Ebill>getExtra(ebillKey);
		BillPayAccount account = this.<BillPayAccount>getExtra(accountKey);
		Calendar dateTime = this.<Calendar>getExtra(dateKey);

		// Build display
		accountView.setText(EbillUtils.getAccountLabel(account));
		payeeNameView.setText(payee.displayName);
		AndroidUtils.setTextOrHide(maskedAccountView, EbillUtils.normalizeValue(payee.secondLineDisplayName));
		// The ebill label and value show only when an ebill was passed, which is also what later
		// routes submission to sendEbillPayment.
		AndroidUtils.setVisible(ebillLabelView, ebill != null);
		AndroidUtils.setVisible(ebillView, ebill != null);
		if (ebill != null) {
			ebillView.setText(MfmApp.getString(R.string.ebillDueDateText, "dueDate",
					DateFormats.longDateFormat.format(ebill.paymentDueDate)));
		}
		amountView.setText(MfmUtils.toCurrencyString(payment.amount));
		dateView.setText(DateFormats.formatLocalDateOrEmpty(payment.paymentDate));
		AndroidUtils.setTextAndVisibility(memoView, payment.memo, memoContainer);

		// Hook up button handlers
		setSingleClickListener(confirmButton, () -> submitPayment(payment, payee, ebill, account, dateTime));

		// The default date label is replaced only when the session's date info text is not blank,
		// so null, empty or whitespace text keeps the layout's label.
		if (StringUtils.isNotBlank(iwsService.iwsLabels.dateInfo.text)) {
			dateLabel.setText(iwsService.iwsLabels.dateInfo.text);
		}

		registerOffsetViews(confirmButton);
	}

	private void submitPayment(Payment payment, Payee payee, Ebill ebill, BillPayAccount account, Calendar date)
	{
		// Setting payee before sending lets onComplete pass payment.payee to the status screen.
		// The date argument is used only on the ebill path, converted to a Date from its epoch
		// millis.
		payment.payee = payee;
		if (ebill == null) {
			sendPayment(account, payee, payment, getRegion().feature);
		} else {
			sendEbillPayment(account, payee, payment, ebill,
					new Date(date.getTimeInMillis()), getRegion().feature);
		}
	}

	/**
	 * Being static, the anonymous task holds no reference to this activity and reaches it in
	 * onComplete through ResourceUtils.currentActivity().
	 */
	private static void sendPayment(final BillPayAccount account, final Payee payee, final Payment payment,
			final InternalFeature feature)
	{
		new StatusDialogTask()
		{
			@Inject
			BillPayService billPayService;

			Payment resultPayment;

			@Override
			protected void doInBackground()
			{
				// If addPayment throws, resultPayment stays null.
				resultPayment = billPayService.addPayment(payment);
			}

			// Handles both outcomes by branching on isSucceeded and isFailed. The cast of the
			// current activity to ConfirmActivity throws if another kind of activity is in front.
			@Override
			protected void onComplete()
			{
				((ConfirmActivity) ResourceUtils.currentActivity()).setVideoEnabled(false);

				// A null result, whether from a failure or a null return, falls back to the
				// submitted payment, so PAYMENT_ID and the status screen still get an object.
				resultPayment = resultPayment == null ? payment : resultPayment;

				// Java evaluates every putIf argument even when its condition is false, so the
				// inner instanceof and null checks keep the cast and getMessage() from throwing.
				// For example, a non-HTTP failure passes 0 as the code with a false condition.
				// TO_ACCOUNT takes payAccountNumber, or subscriberAccountNumber when the first is
				// null.
				ViewAnalytics.trackFromPrefix(new AnalyticsMetaEvent(EventType.BILLPAY_TRANSACTION)
						.put(AnalyticsMetaField.ACTION, isSucceeded() ? "BILL_PAYMENT" : "BILL_PAYMENT_FAILED")
						.put(AnalyticsMetaField.RESULT_KEY, account.accountTypeCode)
						.put(AnalyticsMetaField.RESULT_ALIAS,
								isSucceeded() ? TransactionStatus.SUCCESS.name() : TransactionStatus.FAILED.name())
						.putIf(isFailed() && getFailure() instanceof HTTPException, AnalyticsMetaField.ERROR_CODE,
								getFailure() instanceof HTTPException ? ((HTTPException) getFailure()).getStatusCode() : 0)
						.putIf(isFailed() && getFailure() != null, AnalyticsMetaField.MESSAGE,
								getFailure() != null ? getFailure().getMessage() : null)
						.put(AnalyticsMetaField.TYPE, "regular")
						.put(AnalyticsMetaField.CURRENCY, MfmUtils.currencyCode)
						.put(AnalyticsMetaField.PAYEE, payee.localId)
						.put(AnalyticsMetaField.PAYEE_NAME, payee.name)
						.put(AnalyticsMetaField.PAYMENT_ID, resultPayment.id)
						.put(AnalyticsMetaField.FROM_ACCOUNT, account.id)
						.put(AnalyticsMetaField.FROM_ACCT_TYPE, account.accountTypeCode)
						.put(AnalyticsMetaField.TO_ACCOUNT,
								LangUtils.firstNonNull(payee.payAccountNumber, payee.subscriberAccountNumber))
						.put(AnalyticsMetaField.TO_ACCT_TYPE,
								payee.payAccountType != null ? payee.payAccountType.name() : null)
						.put(AnalyticsMetaField.VALUE, payment.amount.doubleValue())
				);

				// Send user to a new status screen
				Intent data = new Intent();
				// The status screen receives resultPayment, so on failure it sees the submitted
				// payment. The target region again follows the feature, with PAYAPERSON going to
				// billpayPaymentStatusRegion.
				AndroidUtils.putExtra2(data, BillpayPaymentStatusActivity.paymentExtraKey, resultPayment);
				AndroidUtils.putExtra2(data, BillpayPaymentStatusActivity.payeeExtraKey, payment.payee);
				ConfirmActivity.navigateToStatus(this, BaseMenuHandler.createRegionBuilder(
						(feature == InternalFeature.PAYAPERSON ? UiRegionRegistry.billpayPaymentStatusRegion
								: UiRegionRegistry.billPayPaymentStatusRegion),
						data));
			}
		}.setShowErrorDialog(false).start();
	}

	/**
	 * Same flow as sendPayment with three differences. The payment goes through EbillService as a
	 * payment log, the analytics TYPE is ebill and TO_ACCOUNT uses only payAccountNumber, and
	 * onComplete restarts the payments loader and sets retryExtraKey.
	 */
	private static void sendEbillPayment(final BillPayAccount account, final Payee payee, final Payment payment,
			final Ebill ebill, final Date date, final InternalFeature feature)
	{
		new StatusDialogTask()
		{
			@Inject
			BillPayService billPayService;

			@Inject
			EbillService ebillService;

			Payment resultPayment;

			@Override
			protected void doInBackground()
			{
				// The amount goes into the log as its plain string, together with the converted
				// date and the memo. Only the payment inside payEbill's response is kept, so a
				// throw here leaves resultPayment null.
				resultPayment = ebillService.payEbill(
						EbillUtils.buildPaymentLog(account, payee, ebill, payment.amount.toPlainString(), date,
								payment.memo)).payment;
			}

			@Override
			protected void onComplete()
			{
				((ConfirmActivity) ResourceUtils.currentActivity()).setVideoEnabled(false);

				resultPayment = resultPayment == null ? payment : resultPayment;

				ViewAnalytics.trackFromPrefix(new AnalyticsMetaEvent(EventType.BILLPAY_TRANSACTION)
						.put(AnalyticsMetaField.ACTION, isSucceeded() ? "BILL_PAYMENT" : "BILL_PAYMENT_FAILED")
						.put(AnalyticsMetaField.RESULT_KEY, account.accountTypeCode)
						.put(AnalyticsMetaField.RESULT_ALIAS,
								isSucceeded() ? TransactionStatus.SUCCESS.name() : TransactionStatus.FAILED.name())
						.putIf(isFailed() && getFailure() instanceof HTTPException, AnalyticsMetaField.ERROR_CODE,
								getFailure() instanceof HTTPException ? ((HTTPException) getFailure()).getStatusCode() : 0)
						.putIf(isFailed() && getFailure() != null, AnalyticsMetaField.MESSAGE,
								getFailure() != null ? getFailure().getMessage() : null)
						.put(AnalyticsMetaField.TYPE, "ebill")
						.put(AnalyticsMetaField.CURRENCY, MfmUtils.currencyCode)
						.put(AnalyticsMetaField.PAYEE, payee.localId)
						.put(AnalyticsMetaField.PAYEE_NAME, payee.name)
						.put(AnalyticsMetaField.PAYMENT_ID, resultPayment.id)
						.put(AnalyticsMetaField.FROM_ACCOUNT, account.id)
						.put(AnalyticsMetaField.FROM_ACCT_TYPE, account.accountTypeCode)
						.put(AnalyticsMetaField.TO_ACCOUNT, payee.payAccountNumber)
						.put(AnalyticsMetaField.TO_ACCT_TYPE,
								payee.payAccountType != null ? payee.payAccountType.name() : null)
						.put(AnalyticsMetaField.VALUE, payment.amount.doubleValue())
				);
				// Restarted on every completion of this path, success or failure, before
				// navigating.
				billPayService.getPaymentsLoader().start();

				// Send user to a new status screen
				Intent data = new Intent();
				AndroidUtils.putExtra2(data, BillpayPaymentStatusActivity.paymentExtraKey, resultPayment);
				AndroidUtils.putExtra2(data, BillpayPaymentStatusActivity.payeeExtraKey, payment.payee);
				// Only the ebill path sets the retry flag for the status screen.
				AndroidUtils.putExtra2(data, BillpayPaymentStatusActivity.retryExtraKey, true);
				ConfirmActivity.navigateToStatus(this, BaseMenuHandler.createRegionBuilder(
						(feature == InternalFeature.PAYAPERSON ? UiRegionRegistry.billpayPaymentStatusRegion
								: UiRegionRegistry.billPayPaymentStatusRegion),
						data));
			}
		}.setShowErrorDialog(false).start();
	}
}
