/*
 * Confirmation step for a mobile check deposit. It shows the chosen account, the amount, an
 * optional memo and both check images passed in as extras, and on confirm submits them through the
 * injected DepositTask. onRefreshData polls that task. Once the task has run and nothing is
 * pending, it maps the response to a TransactionStatus, builds a status message and hands off to
 * RdcStatusActivity. When loans are enabled and the amount exceeds the loan minimum, a warning is
 * filled from the loan settings message or a default string. updateVisibility must run first,
 * because it fills the fields that the submit and refresh paths read.
 */
package com.cylavel.mfm.rdc;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.common.collect.ImmutableMap;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.ConfirmActivity;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.TransactionStatus;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.accounts.AccountsService;
import com.cylavel.mfm.accounts.json.LoanDetails;
import com.cylavel.mfm.rdc.json.RdcAccount;
import com.cylavel.mfm.rdc.json.RdcDepositResponse;
import com.cylavel.mfm.rdc.json.RdcDepositStatus;
import com.cylavel.mfm.ui.EnhancedSubsamplingScaleImageView;
import com.cylavel.mfm.ui.StatusActivity;
import com.cylavel.mfm.util.JavaScriptAccountFormatter;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.math.BigDecimal;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class RdcConfirmActivity extends ConfirmActivity {

    /**
     * {@linkplain RdcAccount}
     */
    final static String responseKey = LangUtils.newToken();
    /**
     * {@linkplain String}
     */
    final static String amountKey = LangUtils.newToken();
    /**
     * {@linkplain String}
     */
    final static String memoKey = LangUtils.newToken();
    /**
     * {@linkplain File}
     */
    final static String frontImageKey = LangUtils.newToken();
    /**
     * {@linkplain File}
     */
    final static String returnImageKey = LangUtils.newToken();
    /**
     * {@linkplain File}
     */
    final static String backImageKey = LangUtils.newToken();

    public RdcConfirmActivity() {
        super(UiRegionRegistry.rdcConfirmRegion);
    }

    @InjectView(R.id.rdcDepositToLoanWarning)
    private TextView loanWarningText;
    @InjectView(R.id.account)
    private TextView accountText;
    @InjectView(R.id.amount)
    private TextView amountText;
    @InjectView(R.id.memoWrapper)
    private View memoWrapper;
    @InjectView(R.id.memo)
    private TextView memoText;
    @InjectView(R.id.checkFront)
    private EnhancedSubsamplingScaleImageView frontImageView;
    @InjectView(R.id.checkBack)
    private EnhancedSubsamplingScaleImageView backImageView;
    @InjectView(R.id.confirm)
    private Button confirmButton;

    @Inject
    private AccountsService accountRepository;
    @Inject
    private RdcService depositRules;
    @Inject
    private DepositTask depositSubmitter;
    @Inject
    private RdcAccountDropdownAdapter accountTextFormatter;

    /**
     * The extras are cached in fields so that the confirm callback and onRefreshData reuse the
     * same values read in updateVisibility.
     */
    private RdcAccount depositRequest;
    private String amountValue;
    private String memoValue;

    @Override
    protected void updateVisibility() {
        setContentView(R.layout.rdc_confirm_activity);
        setTitle(R.string.titleMobileDepositConfirm);

        depositRequest = (RdcAccount) getExtra(responseKey);
        amountValue = (String) getExtra(amountKey);
        memoValue = (String) getExtra(memoKey);

        final File frontFile = (File) getExtra(frontImageKey);
        // The return image is not displayed here but is still forwarded with the submission.
        final File returnFile = (File) getExtra(returnImageKey);
        final File backFile = (File) getExtra(backImageKey);

        accountText.setText(accountTextFormatter.toText(depositRequest));
        amountText.setText(MfmUtils.formatGroupedCurrency(amountValue));
        // The memo row is hidden when the memo is null, empty or whitespace, though its text is
        // still set.
        AndroidUtils.setVisible(memoWrapper, StringUtils.isNotBlank(memoValue));
        memoText.setText(memoValue);

        frontImageView.setImage(frontFile);
        backImageView.setImage(backFile);

        // The lambda captures the three files, so the submission uses the same images shown on
        // screen.
        setSingleClickListener(confirmButton, () -> submitWithImages(frontFile, returnFile, backFile));

        if (depositRules.isLoansEnabled()) {
            // amountValue must be a decimal string here; for example "150.00" becomes the
            // BigDecimal 150.00 used for the comparison and the subtraction.
            final BigDecimal amountDecimalValue = new BigDecimal(amountValue);
            boolean visible = depositRules.exceedsLoanMinimum(depositRequest,amountDecimalValue);
            if (visible) {
                LoanDetails loanDetails = accountRepository.getAccount(depositRequest.accountId, depositRequest.accountType).loanDetails;
                // The placeholders amount, minimal_payment and rest_amount are substituted into
                // the message. rest_amount is the deposit minus the loan minimum, for example
                // 150.00 − 40.00 = 110.00. The configured message wins over the default resource
                // when it is non-null.
                loanWarningText.setText(
                        MfmApp.formatString(ObjectUtils.defaultIfNull(depositRules.getLoanSettings().loansMinPaymentMessage, ResourceUtils.getString(R.string.rdcLoansMinPaymentMessage)),
                                ImmutableMap.of(
                                        "amount", MfmUtils.formatGroupedCurrency(amountValue),
                                        "minimal_payment", loanDetails.getMinAmountFormattedOrNull(),
                                        "rest_amount", MfmUtils.toCurrencyString(amountDecimalValue.subtract(loanDetails.getMinAmountOrNull()))
                                )));
            }
            // Visibility is applied even when false, which hides the warning. When loans are
            // disabled the warning keeps its layout visibility.
            AndroidUtils.setVisible(loanWarningText, visible);
        }


        registerOffsetViews(confirmButton);
    }

    private void submitWithImages(File frontFile, File returnFile, File backFile) {
        submitDeposit(depositRequest, amountValue, memoValue, frontFile, returnFile, backFile);
    }

    @Override
    protected void onRefreshData() {
        // showLoading runs before the early return, so the loading state follows the task even
        // while it is still running.
        showLoading(depositSubmitter);
        // Nothing further happens until the task has been executed and has no pending work.
        if (!depositSubmitter.wasExecuted() || depositSubmitter.hasPending())
            return;

        ((ConfirmActivity) ResourceUtils.getCurrentActivity()).setVideoEnabled(false);

        // When the task recorded an error, this method launches no status screen.
        if (depositSubmitter.getLastError() == null) {
            // With an empty response message, the text is chosen from the mapped status: the
            // failure text for FAILED, and the success text for SUCCESS or PENDING. Otherwise the
            // message is inserted into the fmtDepositSuccessful format.
            final CharSequence statusMessage = StringUtils.isEmpty(depositSubmitter.response.message)
                    ? ResourceUtils.getText(toTransactionStatus(depositSubmitter.response) == TransactionStatus.FAILED ? R.string.msgDepositFailure : R.string.msgDepositSuccessful)
                    : String.format(ResourceUtils.getString(R.string.fmtDepositSuccessful), depositSubmitter.response.message);

            // The account label prefers the selection name rendered from HTML. When that name is
            // empty, it falls back to a description built from the stored account.
            RdcStatusActivity.buildIntent(
                    depositRequest.accountId,
                    StringUtils.isEmpty(depositRequest.selectionName) ? JavaScriptAccountFormatter.formatDescriptionHead(accountRepository.getAccount(depositRequest.accountId, depositRequest.accountType)) : AndroidUtils.fromHtml(depositRequest.selectionName),
                    amountValue,
                    memoValue,
                    depositSubmitter.response == null ? null : depositSubmitter.response.status
            ).withNamedExtra(StatusActivity.EXTRA_TRANSACTION_STATUS, toTransactionStatus(depositSubmitter.response))
                    .withNamedExtra(StatusActivity.EXTRA_TITLE, statusMessage)
                    .launchForResultAndFinishTo(RdcStatusActivity.class);
        }
    }

    /**
     * A null response, or any status other than SUCCESS or PENDING (for example FATAL), maps to
     * FAILED.
     */
    private static TransactionStatus toTransactionStatus(RdcDepositResponse response) {
        if (response != null && RdcDepositStatus.SUCCESS == response.status)
            return TransactionStatus.SUCCESS;
        if (response != null && RdcDepositStatus.PENDING == response.status)
            return TransactionStatus.PENDING;
        return TransactionStatus.FAILED;
    }

    private void submitDeposit(
            RdcAccount depositRequest,
            String amountValue,
            String memoValue,
            File frontFile,
            File returnFile,
            File backFile) {
        // The amount is converted from its string form to Double for the request, so "150.00"
        // becomes 150.0. A non-numeric string makes Double.valueOf throw NumberFormatException.
        depositSubmitter.execute(new DepositTask.DepositRequest(depositRequest, Double.valueOf(amountValue), memoValue, frontFile, returnFile, backFile));
    }
}
