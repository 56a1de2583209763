/*
 * Shows the outcome of a submitted transfer using four extras from LoanTransferConfirmActivity:
 * the success flag, the returned PeriodItem, the LoanTransferInfo and the AccountItem.
 * getTransactionStatus turns the flag into SUCCESS or FAILED, and getStatusTitle picks the
 * matching title. setUpContent fills the message, account label, amount, institution block, loan
 * type and masked card number from those extras.
 */
package com.cylavel.mfm.loan_transfer;

import android.view.View;
import android.widget.TextView;

import com.google.common.collect.ImmutableMap;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.DateFormats;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.TransactionStatus;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.loan_transfer.json.AccountItem;
import com.cylavel.mfm.loan_transfer.json.LoanTransferInfo;
import com.cylavel.mfm.loan_transfer.json.PeriodItem;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.StatusActivity;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class LoanTransferStatusActivity extends StatusActivity {
    /**
     * Extra key for the Boolean success flag that LoanTransferConfirmActivity puts next to the
     * shared keys from LoanTransferTabsActivity.
     */
    static final String resultExtraKey = LangUtils.newToken();

    @Inject
    private SessionConfig iwsSettings;

    @Inject
    private AccountDropdownAdjuster accountLabelFormatter;

    @Inject
    private LoanTypeDropdownAdjuster loanTypeFormatter;

    @InjectView(com.cylavel.mfm.common.R.id.message)
    private TextView messageView;

    @InjectView(R.id.loanType)
    private TextView loanTypeView;

    @InjectView(R.id.cardNumberWrapper)
    private View cardNumberWrapperView;

    @InjectView(R.id.cardNumberLabel)
    private TextView cardNumberLabelView;

    @InjectView(R.id.cardNumber)
    private TextView cardNumberView;

    @InjectView(R.id.account)
    private TextView accountView;

    @InjectView(R.id.amount)
    private TextView amountView;

    @InjectView(R.id.institutionWrapper)
    private View institutionWrapperView;

    @InjectView(R.id.institutionName)
    private TextView institutionNameView;

    @InjectView(R.id.institutionAddress)
    private TextView institutionAddressView;

    public LoanTransferStatusActivity() {
        super(UiRegionRegistry.loanTransferStatusRegion, new MfmActivity.Options().setAppBarVisible(true),
                LoanTransferTabsActivity.class, R.layout.lt_success_activity);
    }

    @Override
    protected void setUpContent() {
        setTitle(R.string.loanTransferMyBalanceTransferTitle);
        anotherTransactionButton.setText(R.string.anotherRequestLabel);

        // The PeriodItem can be null after a failed upload; it is dereferenced only on the SUCCESS
        // branch below.
        PeriodItem loan = (PeriodItem) this.getExtra(LoanTransferTabsActivity.balanceExtraKey);
        LoanTransferInfo info = (LoanTransferInfo) this.getExtra(LoanTransferTabsActivity.infoExtraKey);
        AccountItem account = (AccountItem) this.getExtra(LoanTransferTabsActivity.accountExtraKey);

        // On success the period's dateBegin and dateEnd are reformatted by reformatIsoDate and
        // fill the beginDate and endDate slots of the success text; on failure the message repeats
        // the status title.
        messageView.setText(transactionStatus == TransactionStatus.SUCCESS
                ? MfmApp.getString(R.string.labelTransferSuccessInfo,
                        "beginDate", DateFormats.reformatIsoDate(loan.dateBegin),
                        "endDate", DateFormats.reformatIsoDate(loan.dateEnd))
                : title);

        accountView.setText(LoanTransferTabsActivity.buildAccountLabel(accountLabelFormatter, account));
        amountView.setText(MfmUtils.toCurrencyString(info.amount));

        // The institution name and formatted address are shown only when fiName is non-empty; a
        // null or empty name hides the whole block.
        boolean hasInstitution = !StringUtils.isEmpty(info.fiName);
        AndroidUtils.setVisible(institutionWrapperView, hasInstitution);

        if(hasInstitution) {
            institutionNameView.setText(info.fiName);

            // The pattern with or without phone follows the current session config. The phone is
            // trimmed to empty because ImmutableMap.Builder rejects null values, so a null phone
            // becomes an empty string in the map.
            institutionAddressView.setText(MfmApp.getString(
                    iwsSettings.config.phoneEnabled ? R.string.institutionAdressPattern : R.string.institutionAdressPatternNoPhone,

                    new ImmutableMap.Builder<String, Object>()
                            .put("street", info.streetAddress)
                            .put("city", info.city)
                            .put("zip", info.zip)
                            .put("phone", StringUtils.trimToEmpty(info.phone))
                            .put("accountNumber", info.accountNumber)
                            .put("type", loanTypeFormatter.toText(info.loanType).toString())
                            .build()));
        }

        loanTypeView.setText(loanTypeFormatter.toText(info.loanType).toString());

        MfmUtils.showMaskedCardNumber(cardNumberLabelView, cardNumberView, info.cardNumber, cardNumberWrapperView);
    }

    @Override
    protected TransactionStatus getTransactionStatus() {
        // The flag is unboxed directly, so this screen requires the resultExtraKey extra; without
        // it the unboxing throws NullPointerException.
        return ((Boolean) getExtra(resultExtraKey)).booleanValue() ? TransactionStatus.SUCCESS : TransactionStatus.FAILED;
    }

    @Override
    protected CharSequence getStatusTitle() {
        return ResourceUtils.getString(transactionStatus == TransactionStatus.SUCCESS ? R.string.labelTransferSuccess
                : R.string.failedTitle);
    }
}
