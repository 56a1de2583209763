/*
 * Shows one bill payment taken from the intent extra and turns the single action button into pay
 * again, edit and retry, or cancel, depending on the payment's status. updateVisibility reads the
 * extra into the payment field, and payAgain, editAndRetry, confirmCancelPayment and onPreCreate2
 * read that field afterwards. Pay again and edit and retry both attach the payment and navigate to
 * the pay-a-person tabs or to the bill pay root, chosen by the region's feature. Cancelling goes
 * through a confirmation dialog whose background task calls the service, sets RESULT_OK on success
 * and reports the outcome in a message dialog.
 */
package com.cylavel.mfm.billpay;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.DateUtils;
import com.cylavel.mfm.DateFormats;
import com.cylavel.mfm.FeatureSettingsRegistry2;
import com.cylavel.mfm.InternalFeature;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.billpay.json.Payment;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.menu.MemberMenu;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.StatusDialogTask;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.util.Calendar;
import java.util.Date;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class BillpayPaymentDetailsActivity extends MfmActivity {
    @Inject
    private BillPayService billpayService;
    @Inject
    private FeatureSettingsRegistry2 appSettings;
    @Inject
    private SessionConfig session;
    @Inject
    private MemberMenu navigator;

    @InjectView(R.id.bpTrnDateLabel)
    private TextView subtitleLabel;

    @InjectView(R.id.bpTrnAmountField)
    private TextView amountField;
    @InjectView(R.id.bpTrnDateField)
    private TextView dateField;
    @InjectView(R.id.bpTrnAccountField)
    private TextView accountField;
    @InjectView(R.id.bpTrnPayeeField)
    private TextView payeeField;
    @InjectView(R.id.bpTrnPayeeAcctNumberField)
    private TextView payeeAccountField;
    @InjectView(R.id.bpTrnMemoWrapper)
    private View memoWrapper;
    @InjectView(R.id.bpTrnMemoField)
    private TextView memoField;
    @InjectView(R.id.bpTrnStatusIcon)
    private ImageView statusIcon;
    @InjectView(R.id.bpTrnStatusField)
    private TextView statusField;
    @InjectView(R.id.bpTrnIdWrapper)
    private View idWrapper;
    @InjectView(R.id.bpTrnIdField)
    private TextView idField;
    @InjectView(R.id.billpayButton)
    private Button actionButton;
    /**
     * Assigned from the intent extra in updateVisibility. It is null when the screen opens without
     * a payment, and then only the title, subtitle and date fields are filled.
     */
    private Payment payment;

    public BillpayPaymentDetailsActivity() {
        super(UiRegionRegistry.billPayPaymentDetailsRegion);
    }

    @Override
    protected void updateVisibility() {
        inflateContent(R.layout.billpay_payment_details_activity, 0, R.layout.billpay_payment_details_activity_appbar_collapsing);

        // The region extra is applied only on the first creation; later runs keep the region that
        // is already set.
        if (isFirstCreate()) {
            final UiRegion region = getExtra(REGION_EXTRA_KEY);
            if (region != null)
                setRegion(region);
        }

        // The pay-a-person title is used only when the current region is exactly
        // billpayPaymentDetailsRegion. Any other region gets the plain payment title.
        setTitle(getRegion() == UiRegionRegistry.billpayPaymentDetailsRegion ? R.string.labelPayAPersonPayment : R.string.labelPayment);

        // The profile's date label replaces the layout's subtitle only when it is non-blank.
        if (StringUtils.isNotBlank(session.profile.paymentDetailsLabels.dateLabel))
            subtitleLabel.setText(session.profile.paymentDetailsLabels.dateLabel);

        // Payment

        this.payment = AndroidUtils.getExtra(getIntent(), EbillUtils.EXTRA_PAYMENT);

        final Date date;
        // With no payment, the date shown is today plus newPaymentAddDays. Calendar.add rolls over
        // the end of the month, so day 30 of a 30-day month plus 3 becomes day 3 of the next
        // month.
        if (payment == null) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, appSettings.getBillpaySettings().newPaymentAddDays);
            date = calendar.getTime();
        } else {
            date = payment.dateDueUtc.toDate();

            accountField.setText(EbillUtils.getAccountLabel(billpayService.buildUrl(payment.bpKey)));
            amountField.setText(MfmUtils.toCurrencyString(payment.amount));

            // The memo shows only when it is non-blank and the isPaymentMemo setting is on;
            // otherwise the whole memo wrapper is hidden.
            if (StringUtils.isNotBlank(payment.memo) && appSettings.getBillpaySettings().isPaymentMemo)
                memoField.setText(payment.memo);
            else
                memoWrapper.setVisibility(View.GONE);

            statusField.setText(EbillUtils.describePaymentStatus(session, this.payment.status,
                    DateFormats.formatLocalDateOrEmpty(payment.processingDateUtc)));

            // CANCELED and FAILED share one branch, so both offer edit and retry.
            switch (payment.status) {
                case PROCESSED:
                    statusIcon.setImageResource(R.drawable.mask_ok);
                    statusIcon.setBackgroundResource(R.drawable.status_circle_success_small);
                    actionButton.setText(ResourceUtils.getText(R.string.payAgainButton));
                    ViewListeners.setOnClickListener(actionButton, this::payAgain);
                    break;
                case CANCELED:
                case FAILED:
                    statusIcon.setImageResource(R.drawable.mask_cancel);
                    statusIcon.setBackgroundResource(R.drawable.status_circle_failed_small);
                    actionButton.setText(ResourceUtils.getText(R.string.labelEditAndRetry));
                    ViewListeners.setOnClickListener(actionButton, this::editAndRetry);
                    break;
                case PENDING:
                    statusIcon.setImageResource(R.drawable.mask_status_pending);
                    statusIcon.setBackgroundResource(R.drawable.status_circle_pending_small);
                    actionButton.setText(ResourceUtils.getText(R.string.cancelPaymentButton));
                    ViewListeners.setOnClickListener(actionButton, this::confirmCancelPayment);
                    break;
                default:
                    // Any other status: hide the icon and open the payment form right away
                    AndroidUtils.setVisible(statusIcon, false);
                    // Unlike the other cases, this navigates away during setup rather than on a
                    // click, and no listener is attached to the action button.
                    Intent data = new Intent();
                    AndroidUtils.putExtra(data, EbillUtils.EXTRA_PAYMENT, payment);

                    navigator.navigateToRegion(getRegion().feature == InternalFeature.PAYAPERSON
                            ? UiRegionRegistry.billpayTabsRegion
                            : UiRegionRegistry.billPayRootRegion, data);
            }

            // The id and its wrapper are set for every status, including the default branch that
            // has already started navigation.
            AndroidUtils.setTextAndVisibility(idField, payment.id, idWrapper);
        }

        dateField.setText(DateUtils.formatMonth(date));

        registerOffsetViews(actionButton);
    }

    /**
     * Does the same as editAndRetry. The two differ only in which payment status shows the button.
     */
    private void payAgain() {
        Intent data = new Intent();
        AndroidUtils.putExtra(data, EbillUtils.EXTRA_PAYMENT, payment);

        navigator.navigateToRegion(getRegion().feature == InternalFeature.PAYAPERSON
                ? UiRegionRegistry.billpayTabsRegion
                : UiRegionRegistry.billPayRootRegion, data);
    }

    private void confirmCancelPayment() {
        // Only asks for confirmation; the cancel call happens in DeletePaymentDialog.onResult.
        new DeletePaymentDialog(payment).show();
    }

    private void editAndRetry() {
        Intent data = new Intent();
        AndroidUtils.putExtra(data, EbillUtils.EXTRA_PAYMENT, payment);
        navigator.navigateToRegion(getRegion().feature == InternalFeature.PAYAPERSON
                ? UiRegionRegistry.billpayTabsRegion
                : UiRegionRegistry.billPayRootRegion, data);
    }

    /**
     * Fills the payee fields from the payment; with no payment extra they are left as they are.
     */
    @Override
    protected void onPreCreate2() {
        // Reads this.payment, which only updateVisibility assigns. If payment is still null at
        // this point, the early return leaves both payee fields untouched.
        if (payment == null)
            return;
        payeeField.setText(payment.payee.displayName);
        AndroidUtils.setTextOrHide(payeeAccountField, EbillUtils.normalizeValue(payment.payee.secondLineDisplayName));
    }

    /**
     * A static nested class, so it keeps its own reference to the payment. It reaches the activity
     * at completion through ResourceUtils.currentActivity().
     */
    static class DeletePaymentDialog extends DialogBuilder {
        final Payment payment;

        DeletePaymentDialog(Payment payment) {
            this.payment = payment;

            setMessageRes(R.string.msgDeletePayment);
            addCancelButton();
            addOkButton();
        }

        @Override
        protected void onResult(Object button) {
            // Compared by identity with OK_LABEL; any other button does nothing further.
            if (button != OK_LABEL)
                return;

            // The service call runs in doInBackground, and onComplete then uses isSucceeded() to
            // choose the message.
            new StatusDialogTask() {
                @Inject
                BillPayService billpayService;

                @Override
                protected void doInBackground() {
                    billpayService.cancelPayment(payment);
                }

                @Override
                protected void onComplete() {
                    boolean deleted = isSucceeded();
                    // Only a successful cancel sets RESULT_OK, on whichever activity is current
                    // when the task completes.
                    if (deleted)
                        ResourceUtils.currentActivity().setResult(RESULT_OK);

                    // The message dialog gets AndroidUtils.finishRunnable in both the success and
                    // the failure case.
                    MfmApp.showDialog(ResourceUtils.getString(deleted ? R.string.msgPaymentDeleted : R.string.msgPaymentNotDeleted), AndroidUtils.finishRunnable);
                }
            }.start();
        }
    }

}
