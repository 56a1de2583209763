/*
 * Shows the result of a bill pay or pay-a-person payment, using the payment and payee passed as
 * extras. getTransactionStatus reads both extras and maps the payment status to SUCCESS, PENDING
 * or FAILED. loadData and getStatusTitle switch on the inherited transactionStatus. loadData fills
 * the status icon, an optional failure message, payee, amount, date, processing status, id and
 * memo. getTargetUiRegion returns the pay-a-person tabs or the bill pay root, depending on the
 * region's feature.
 */
package com.cylavel.mfm.billpay;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.DateFormats;
import com.cylavel.mfm.FeatureSettingsRegistry2;
import com.cylavel.mfm.InternalFeature;
import com.cylavel.mfm.TransactionStatus;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.billpay.json.Payee;
import com.cylavel.mfm.billpay.json.Payment;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.ui.AccountStatusActivity;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class BillpayPaymentStatusActivity extends AccountStatusActivity {
    /**
     * Extra keys: senders must put the payment, the payee and the retry flag under these same
     * constants.
     */
    final static String paymentExtraKey = LangUtils.newToken();
    final static String payeeExtraKey = LangUtils.newToken();
    final static String retryExtraKey = LangUtils.newToken();

    @InjectView(R.id.bpTrnStatusField)
    private TextView statusField;
    @InjectView(R.id.bpTrnIdWrapper)
    private View idWrapper;
    @InjectView(R.id.bpTrnIdField)
    private TextView idField;
    @InjectView(R.id.bpMemoWrapper)
    private View memoWrapper;
    @InjectView(R.id.bpMemoField)
    private TextView memoField;
    @InjectView(R.id.dateLabel)
    private TextView dateLabel;
    @Inject
    private SessionConfig session;

    @Inject
    private BillPayService billpayService;
    @Inject
    private FeatureSettingsRegistry2 appSettings;

    private Payment payment;
    private Payee payee;

    @InjectView(R.id.failureMessageContainer)
    private View failureContainer;
    @InjectView(R.id.failureMessageTextView)
    private TextView failureText;
    @InjectView(R.id.bpPayeeNameField)
    private TextView payeeNameField;
    @InjectView(R.id.payeeMaskedAcctNumber)
    private TextView maskedAccountField;
    @InjectView(R.id.bpTrnAmountField)
    private TextView amountField;
    @InjectView(R.id.bpStatusActivityDateField)
    private TextView dateField;
    @InjectView(R.id.bpStatusWrapper)
    private View statusWrapper;
    @InjectView(R.id.bpTrnStatusIcon)
    private ImageView statusIcon2;

    public BillpayPaymentStatusActivity() {
        super(UiRegionRegistry.billPayPaymentStatusRegion, new MfmActivity.Options().setAppBarVisible(true), null, R.layout.billpay_payment_status_activity);
    }

    @Override
    protected void loadData() {
        // The region extra is applied only on the first creation, before the title is chosen from
        // the region's feature.
        if (isFirstCreate()) {
            final UiRegion region = getExtra(REGION_EXTRA_KEY);
            if (region != null)
                setRegion(region);
        }

        setTitle(getRegion().feature == InternalFeature.PAYAPERSON ? R.string.titlePayAPerson : R.string.titleBillpay);

        anotherTransactionButton.setText(R.string.anotherPaymentLabel);

        // Any other status value leaves the icon as it is in the layout.
        switch (transactionStatus) {
            case SUCCESS:
                statusIcon2.setImageResource(R.drawable.mask_ok);
                statusIcon2.setBackgroundResource(R.drawable.status_circle_success_small);
                break;
            case PENDING:
                statusIcon2.setImageResource(R.drawable.mask_status_pending);
                statusIcon2.setBackgroundResource(R.drawable.status_circle_pending_small);
                break;
            case FAILED:
                statusIcon2.setImageResource(R.drawable.mask_cancel);
                statusIcon2.setBackgroundResource(R.drawable.status_circle_failed_small);
                break;
        }

        // A blank or whitespace-only title is passed as null, so it is never shown as a failure
        // message.
        AndroidUtils.setTextAndVisibility(failureText, StringUtils.isBlank(title) ? null : title, failureContainer);

        payeeNameField.setText(payee.displayName);
        AndroidUtils.setTextOrHide(maskedAccountField, EbillUtils.normalizeValue(payee.secondLineDisplayName));
        amountField.setText(MfmUtils.toCurrencyString(payment.amount));
        // The due date is preferred; paymentDate is used only when dateDueUtc is null.
        dateField.setText(DateFormats.formatLocalDateOrEmpty(payment.dateDueUtc != null ? payment.dateDueUtc : payment.paymentDate));
        // The same setting decides whether the wrapper is visible and whether any status text is
        // computed for it.
        AndroidUtils.setVisible(statusWrapper, appSettings.getBillpaySettings().showProcessDateInPaymentStatus);
        if (appSettings.getBillpaySettings().showProcessDateInPaymentStatus) {
            // On a retry, the text comes from the mapped transaction status, so a CANCELED payment
            // is described as FAILED. Otherwise the payment's own status is described.
            if (BooleanUtils.isTrue(getExtra(retryExtraKey))) {
                AndroidUtils.setTextAndVisibility(statusField, EbillUtils.describeTransactionStatus(session, transactionStatus,
                        DateFormats.formatLocalDateOrEmpty(payment.processingDateUtc)), statusWrapper);
            } else {
                AndroidUtils.setTextAndVisibility(statusField, EbillUtils.describePaymentStatus(session, payment.status,
                        DateFormats.formatLocalDateOrEmpty(payment.processingDateUtc)), statusWrapper);
            }
        }

        AndroidUtils.setTextAndVisibility(idField, payment.id, idWrapper);
        AndroidUtils.setTextAndVisibility(memoField, payment.memo, memoWrapper);

        // The profile's date label overrides the layout label only when it is non-blank.
        if (StringUtils.isNotBlank(session.profile.paymentStatusLabels.dateLabel))
            dateLabel.setText(session.profile.paymentStatusLabels.dateLabel);
    }

    @Override
    protected UiRegion getTargetUiRegion() {
        return getRegion().feature == InternalFeature.PAYAPERSON ? UiRegionRegistry.billpayTabsRegion :
                UiRegionRegistry.billPayRootRegion;
    }

    @Override
    protected TransactionStatus getTransactionStatus() {
        // payee and payment are assigned only here. loadData and updateAccountSelector dereference
        // them, so they depend on this method having run first.
        payee = getExtra(payeeExtraKey);
        payment = getExtra(paymentExtraKey);

        // Only PROCESSED maps to SUCCESS and only PENDING maps to PENDING; every other status,
        // such as CANCELED or FAILED, becomes FAILED.
        switch (payment.status) {
            case PROCESSED:
                return TransactionStatus.SUCCESS;
            case PENDING:
                return TransactionStatus.PENDING;
            default:
                return TransactionStatus.FAILED;
        }
    }

    @Override
    protected CharSequence updateAccountSelector() {
        return EbillUtils.getAccountLabel(billpayService.buildUrl(payment.bpKey));
    }

    @Override
    protected boolean updateSecureFlag() {
        // The secure flag follows whether the bill pay settings loader reports itself enabled.
        return billpayService.getSettingsLoader().isEnabled();
    }

    @Override
    protected CharSequence getStatusTitle() {
        switch (transactionStatus) {
            case SUCCESS:
                return ResourceUtils.getText(R.string.bpStatusCompleted);
            case PENDING:
                return ResourceUtils.getText(R.string.bpStatusPending);
            case FAILED:
                return ResourceUtils.getText(R.string.bpStatusFailed);
            // Returns null for any status outside the three handled ones.
            default:
                return null;
        }
    }

}
