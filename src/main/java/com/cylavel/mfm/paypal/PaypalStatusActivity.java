package com.cylavel.mfm.paypal;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.AccessibilityHelper;
import com.cylavel.mfm.TransactionStatus;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.paypal.json.PaymentStatus;
import com.cylavel.mfm.paypal.json.PaymentType;
import com.cylavel.mfm.ui.AccountStatusActivity;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class PaypalStatusActivity extends AccountStatusActivity {

    /**
     * Package-private so other classes in this package can put the status extra under the same
     * generated token.
     */
    static final String TRANSACTION_STATUS_KEY = LangUtils.newToken();

    // region injected fields

    @InjectView(R.id.paypalCountry)
    private TextView countryText;

    @InjectView(R.id.paypalPaymentType)
    private TextView paymentTypeText;

    @InjectView(R.id.paypalMemo)
    private TextView memoText;

    @InjectView(R.id.paypalNotesLayout)
    private FrameLayout notesLayout;

    @InjectView(R.id.fundsAvailabilityDate)
    private TextView fundsAvailabilityText;

    @InjectView(R.id.fundsAvailabilityDateLayout)
    private FrameLayout fundsAvailabilityLayout;

    @InjectView(R.id.regulatorTextsLayout)
    private LinearLayout regulatorTextsLayout;

    @Inject
    PaypalPaymentContext paymentHolder;

    @Inject
    private SessionConfig apiService;

    @InjectView(R.id.formPaypalRightToCancel)
    private TextView rightToCancelText;

    @InjectView(R.id.formPaypalRightToDispute)
    private TextView rightToDisputeText;

    @InjectView(R.id.formPaypalFiRegulator)
    private TextView fiRegulatorText;

    @InjectView(R.id.failureMessageTextView)
    private TextView failureMessageText;

    @InjectView(R.id.failureMessageContainer)
    private LinearLayout failureMessageContainer;

    @InjectView(R.id.paypalTrnAmount)
    private TextView amountText;

    @InjectView(R.id.paypalRecipient)
    private TextView recipientText;

    @InjectView(R.id.recipientEmailOrPhone)
    private TextView recipientEmailOrPhoneText;

    // endregion

    public PaypalStatusActivity() {
        super(
                UiRegionRegistry.payPalPaymentStatusRegion,
                new MfmActivity.Options()
                        .setAppBarVisible(true),
                PaypalTabsActivity.class,
                R.layout.paypal_status_activity
        );

    }

    @Override
    protected void loadData() {
        setTitle(R.string.titlePaypal);
        amountText.setText(MfmUtils.toCurrencyString(paymentHolder.paymentInfo.amount));
        recipientEmailOrPhoneText.setText(paymentHolder.paymentInfo.getRecipientContact());

        paymentTypeText.setText(ResourceUtils.getString(paymentHolder.paymentInfo.paymentType == PaymentType.PERSONAL
                ? R.string.paypalPaymentTypePersonal
                : R.string.paypalPaymentTypeGoods));

        // For any status other than SUCCESS, including PENDING, the inherited title goes into the
        // failure box. On success null is passed, so the box receives no message.
        AndroidUtils.setTextAndVisibility(
                failureMessageText,
                transactionStatus == TransactionStatus.SUCCESS ? null : title,
                failureMessageContainer
        );

        AndroidUtils.setTextAndVisibility(
                recipientText,
                paymentHolder.paymentInfo.recipientName,
                recipientText);
        AndroidUtils.setTextAndVisibility(
                countryText,
                paymentHolder.paymentInfo.recipientCountryCode,
                countryText
        );
        AndroidUtils.setTextAndVisibility(memoText, paymentHolder.paymentInfo.memo, notesLayout);
        // The funds-availability date is read from the extra stored under
        // PaypalTabsActivity.SELECTED_TAB_KEY.
        String fundsAvailabilityDate = getExtra(PaypalTabsActivity.SELECTED_TAB_KEY);
        // The date is shown only when the disclosure status is RTR and the extra is present;
        // otherwise the whole layout is set to GONE. Putting the constant first makes the
        // comparison work with a null status.
        if (PaymentStatus.RTR == paymentHolder.disclosure.status && fundsAvailabilityDate != null) {
            fundsAvailabilityText.setText(fundsAvailabilityDate);
        } else {
            fundsAvailabilityLayout.setVisibility(View.GONE);
        }

        SessionConfig.AddressConfig addressConfig = apiService.addressConfig;
        AndroidUtils.setTextAndVisibility(rightToDisputeText, addressConfig.rightToDispute, rightToDisputeText);
        AccessibilityHelper.linkify(rightToDisputeText);
        AndroidUtils.setTextAndVisibility(
                rightToCancelText,
                addressConfig.rightToCancel,
                rightToCancelText
        );
        AccessibilityHelper.linkify(rightToCancelText);
        AndroidUtils.setTextAndVisibility(fiRegulatorText, addressConfig.fiRegulator, fiRegulatorText);
        AccessibilityHelper.linkify(fiRegulatorText);

        // isBlank treats null, empty and whitespace-only text as blank. The container is hidden
        // only when all three texts are blank; any one non-blank text keeps it.
        if (StringUtils.isBlank(addressConfig.rightToCancel) &&
                StringUtils.isBlank(addressConfig.rightToDispute) &&
                StringUtils.isBlank(addressConfig.fiRegulator)) {
            regulatorTextsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean updateSecureFlag() {
        // The secure flag follows whether the inherited account service's accounts task still has
        // pending work.
        return accountManager.accountsTask.hasPending();
    }

    @Override
    protected TransactionStatus getTransactionStatus() {
        // The returned type is inferred from the method's return type, so the extra stored under
        // this key must be a TransactionStatus.
        return getExtra(TRANSACTION_STATUS_KEY);
    }

    @Override
    protected CharSequence getStatusTitle() {
        // SUCCESS and PENDING get their own headings, and every other status gets the failure
        // heading. A null status would throw NullPointerException in this switch.
        switch (transactionStatus) {
            case SUCCESS:
                return ResourceUtils.getString(R.string.paypalSuccessTitle);
            case PENDING:
                return ResourceUtils.getString(R.string.pendingTitle);
            default:
                return ResourceUtils.getString(R.string.paypalFailureTitle);
        }
    }
}
