/*
 * Shows one PayPal history entry, taken from the screen's default extra, and lets the user email
 * or dial the recipient or cancel a pending payment. updateVisibility fills every field from that
 * HistoryItem2 and looks up the funding account through the accounts service to build its title.
 * Cancelling puts the item into the shared payment context and then runs the injected refund task.
 * onRefreshData ties the loading display to that same task.
 */
package com.cylavel.mfm.paypal;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.DateFormats;
import com.cylavel.mfm.DebugFlags;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.accounts.AccountsService;
import com.cylavel.mfm.accounts.json.Account;
import com.cylavel.mfm.paypal.json.FundingAccount;
import com.cylavel.mfm.paypal.json.HistoryItem2;
import com.cylavel.mfm.paypal.json.HistoryItemStatus;
import com.cylavel.mfm.paypal.json.PaymentType;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.JavaScriptAccountFormatter;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class PaypalHistoryViewActivity extends MfmActivity {

    // region injection

    @InjectView(R.id.paypalTrnAmount)
    private TextView amountText;

    @InjectView(R.id.FormPaymentType)
    private TextView paymentTypeText;

    @InjectView(R.id.FormDescription)
    private TextView descriptionText;

    @InjectView(R.id.FormReceiverName)
    private TextView receiverNameText;

    @InjectView(R.id.FormStatus)
    private TextView statusText;

    @InjectView(R.id.FormTimestamp)
    private TextView timestampText;

    @InjectView(R.id.FormRecipientEmail)
    private TextView recipientEmailText;

    @InjectView(R.id.FormRecipientPhone)
    private TextView recipientPhoneText;

    @InjectView(R.id.FormAccount)
    private TextView accountText;

    @InjectView(R.id.statusIcon)
    private ImageView statusIcon;

    @InjectView(R.id.descriptionLayout)
    private FrameLayout descriptionLayout;

    @InjectView(R.id.cancelPaymentButton)
    private Button cancelPaymentButton;

    @Inject
    private PaypalHistoryHolder historyStore;

    @Inject
    private PaypalRefundTask historyController;

    @Inject
    private AccountsService accountManager;

    /**
     * Shared with other PayPal screens; selectPayment writes the chosen entry into it before
     * starting the refund task.
     */
    @Inject
    private PaypalPaymentContext paymentHolder;
    // endregion

    public PaypalHistoryViewActivity() {
        super(UiRegionRegistry.billpayViewPayeeRegion);
    }

    @Override
    protected void updateVisibility() {
        inflateContent(
                R.layout.paypal_history_view_activity,
                0,
                R.layout.paypal_history_view_activity_appbar_collapsing
        );

        setTitle(R.string.titlePaypalPaymentDetails);
        // The item must be non-null, because every line below dereferences it without a check.
        HistoryItem2 item = getDefaultExtra();
        amountText.setText(MfmUtils.toCurrencyString(item.amount));


        // The whole description frame is passed as the view whose visibility follows the
        // description. The name and contact fields pass their own text view instead.
        AndroidUtils.setTextAndVisibility(descriptionText, item.description, descriptionLayout);

        AndroidUtils.setTextAndVisibility(receiverNameText, item.recipientName, receiverNameText);

        // Only PERSONAL gets the personal label; any other payment type, null included, gets the
        // goods-or-service label.
        paymentTypeText.setText(
                ResourceUtils.getText(item.paymentType == PaymentType.PERSONAL ?
                        R.string.paypalPaymentTypeLabelPersonal :
                        R.string.paypalPaymentTypeLabelGoodsOrService)
                );
        statusText.setText(PaypalStatusLabels.statusLabel(item.status));
        timestampText.setText(DateFormats.longDateFormat.format(item.timeStamp));
        AndroidUtils.setTextAndVisibility(recipientEmailText, item.recipientEmail, recipientEmailText);
        // The Runnable captures the effectively final item, so a tap uses the address that was
        // bound here.
        ViewListeners.setOnClickListener(recipientEmailText, new Runnable() {
            @Override
            public void run() {
                MfmUtils.sendEmailIntent(PaypalHistoryViewActivity.this, item.recipientEmail);
            }
        });
        AndroidUtils.setTextAndVisibility(recipientPhoneText, item.recipientPhone, recipientPhoneText);
        // Dialing is only offered when a dialer exists; otherwise the phone number is display-only.
        if (DebugFlags.DIAL_SUPPORTED)
            ViewListeners.setOnClickListener(recipientPhoneText, () -> dialPhone(item));


        // Completed and partially refunded entries get the success icon, and pending or
        // sender-reversed entries get the pending icon. Every other status falls to the failed
        // icon. The status must be non-null, because switching on a null enum throws
        // NullPointerException.
        switch (item.status) {
            case COMPLETED:
            case PARTIALLY_REFUNDED:
                statusIcon.setImageResource(R.drawable.mask_ok);
                statusIcon.setBackgroundResource(R.drawable.status_circle_success_small);
                break;
            case PENDING:
            case REVERSED_SENDER_REQUEST:
                statusIcon.setImageResource(R.drawable.mask_status_pending);
                statusIcon.setBackgroundResource(R.drawable.status_circle_pending_small);
                break;
            default:
                statusIcon.setImageResource(R.drawable.mask_cancel);
                statusIcon.setBackgroundResource(R.drawable.status_circle_failed_small);
                break;
        }

        // Only PENDING shows the cancel button. REVERSED_SENDER_REQUEST shares the pending icon
        // but gets no button.
        if (item.status == HistoryItemStatus.PENDING) {
            cancelPaymentButton.setVisibility(View.VISIBLE);
            ViewListeners.setOnClickListener(cancelPaymentButton, () -> selectPayment(item));
        }

        FundingAccount fundingAccount = item.account;
        // getAccount may return null; formatAccount then shows an empty string. item.account
        // itself must be non-null.
        Account account = accountManager.getAccount(fundingAccount.id, fundingAccount.type);
        accountText.setText(formatAccount(account));
    }

    private void dialPhone(HistoryItem2 item) {
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.recipientPhone)));
    }

    /**
     * The order matters: the entry is stored in the shared context before the refund task starts,
     * so it is already in place when the task runs.
     */
    private void selectPayment(HistoryItem2 item) {
        paymentHolder.transaction = item;
        historyController.execute();
    }

    @Override
    protected void onRefreshData() {
        showLoading(historyController);
    }

    private CharSequence formatAccount(Account account) {
        return account == null ? "" : JavaScriptAccountFormatter.formatTitle(account);
    }

}
