/*
 * Shows the outcome of a skip-a-pay submission: the loan, fee account, fee and, on success, the
 * new due date. On success it reloads the accounts on first creation and swaps in refreshed
 * account text once that reload finishes. On failure it offers going back to the form and, when
 * the service allows, resubmitting the same request; the shared handler follows that submission on
 * each refresh. The buttons, title and transactionStatus come from the StatusActivity base class.
 */
package com.cylavel.mfm.skip_a_pay;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.android.context.Extra;
import com.cylavel.mfm.DateFormats;
import com.cylavel.mfm.TransactionStatus;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.accounts.AccountDropdownAdapter;
import com.cylavel.mfm.accounts.AccountsService;
import com.cylavel.mfm.accounts.json.Account;
import com.cylavel.mfm.skip_a_pay.json.EligibleAccount;
import com.cylavel.mfm.skip_a_pay.json.SkipAPayRequest;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.StatusActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

import org.joda.time.LocalDate;

import roboguice.inject.InjectView;

public class SkipAPayStatusActivity extends StatusActivity {
  @Inject
  private AccountsService accountRepository;

  @Extra(SkipAPayExtras.EXTRA_LOAN_ACCOUNT)
  private Account loanAccount;
  @Extra(SkipAPayExtras.EXTRA_FEE_ACCOUNT)
  private Account feeAccount;
  @InjectView(R.id.backToAccountsButton)
  protected Button backToAccountsButton2;

  @Inject
  private AccountDropdownAdapter accountFormatter;

  @InjectView(R.id.failureMessageContainer)
  private View failureMessageContainer;
  @InjectView(R.id.failureMessageTextView)
  private TextView failureMessageTextView;
  @InjectView(R.id.loanAccountIcon)
  private View loanAccountIcon;
  @InjectView(R.id.refreshingLoanAccountProgressBar)
  private View refreshingLoanProgressBar;
  @InjectView(R.id.feeAccountIcon)
  private View feeAccountIcon;
  @InjectView(R.id.refreshingFeeAccountProgressBar)
  private View refreshingFeeProgressBar;
  @InjectView(R.id.loan)
  private TextView loanTextView;
  @InjectView(R.id.feeAmount)
  private TextView feeAmountTextView;
  @InjectView(R.id.feeAccount)
  private TextView feeAccountTextView;
  @InjectView(R.id.newDueDate)
  private TextView newDueDateTextView;
  @InjectView(R.id.newDueDateWrapper)
  private View newDueDateWrapper;

  @Inject
  private SkipAPayRepository skipAPayRepository;
  @Inject
  private SkipAPayService skipAPayService;
  @Inject
  private SkipAPayHandler skipAPayHandler;

  public SkipAPayStatusActivity() {
    super(
        UiRegionRegistry.skipAPayCompleteRegion,
        new MfmActivity.Options().setAppBarVisible(true),
        SkipAPayActivity.class,
        R.layout.skip_a_pay_status_activity
    );
  }

  @Override
  protected void setUpContent() {
    // Only the accessibility title differs between outcomes; the visible title stays the same.
    updateTitle(
        ResourceUtils.getString(R.string.skipAPayTitle),
        transactionStatus == TransactionStatus.SUCCESS
            ? ResourceUtils.getString(R.string.skipAPaySuccessAccessibilityTitle)
            : ResourceUtils.getString(R.string.skipAPayFailedAccessibilityTitle)
    );

    // Accounts reload only on first creation, so recreation does not fetch again; onRefreshData
    // shows spinners while the reload runs.
    if (isFirstCreate()) {
      if (transactionStatus == TransactionStatus.SUCCESS) {
        accountRepository.accountsTask.fetchDefault();
      }
    }

    loanTextView.setText(accountFormatter.toText(loanAccount));

    // The handler's invalidate only clears the loaded flag, so the eligible-account entry from the
    // last load is still present for this lookup.
    feeAmountTextView.setText(
        MfmUtils.formatGroupedCurrency(skipAPayRepository.eligibleAccounts.get(loanAccount.id).fee.toPlainString())
    );

    feeAccountTextView.setText(accountFormatter.toText(feeAccount));

    LocalDate newDueDate = skipAPayService.dueDate;
    // The service supplies the due date after submission; a null date leaves the text empty.
    newDueDateTextView.setText(newDueDate == null ? null : DateFormats.formatLocalDate(newDueDate));

    setRegion(transactionStatus == TransactionStatus.SUCCESS
        ? UiRegionRegistry.skipAPayCompleteRegion : UiRegionRegistry.skipAPayFailedRegion);

    AndroidUtils.setVisible(newDueDateWrapper, transactionStatus == TransactionStatus.SUCCESS);

    // title carries the handler's failure message on failure and null on success.
    AndroidUtils.setTextAndVisibility(
        failureMessageTextView,
        title,
        failureMessageContainer
    );

    anotherTransactionButton.setText(
        transactionStatus == TransactionStatus.FAILED ? R.string.skipAPayBackToSkipAPayButtonText :
            R.string.skipAPayAnotherSkipAPayButtonText
    );
    // Example: after a success with one eligible loan the button is hidden. With two or more
    // loans, or after any failure, it is shown.
    AndroidUtils.setVisible(
        anotherTransactionButton,
        transactionStatus == TransactionStatus.FAILED || skipAPayRepository.eligibleAccounts.size() > 1
    );
    ViewListeners.setOnClickListener(anotherTransactionButton, new Runnable() {
      @Override
      public void run() {
        // Relaunches activityClass with FLAG_ACTIVITY_CLEAR_TOP, which finishes the screens
        // stacked above an existing instance of it.
        ActivityLauncher.create()
            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .withTransition()
            .launchForResultAndFinishTo(activityClass);
      }
    });

    editAndRetryButton.setText(R.string.buttonRetry);

    backToAccountsButton2.setText(R.string.labelToAccountsScreen);

    // Retry is shown only after a failure, and only when the service's resultSuccess flag is set.
    AndroidUtils.setVisible(
        editAndRetryButton,
        transactionStatus == TransactionStatus.FAILED
            && skipAPayService.resultSuccess);

    ViewListeners.setOnClickListener(editAndRetryButton, new Runnable() {
      @Override
      public void run() {
        // Retry resubmits the same loan, fee account and fee. On failure, onRefreshData hands
        // control to the handler, which opens a new status screen with the outcome.
        EligibleAccount eligibleAccount = skipAPayRepository.eligibleAccounts.get(loanAccount.id);
        skipAPayService.submit(
            new SkipAPayRequest(
                loanAccount.id,
                feeAccount.id,
                eligibleAccount.fee
            )
        );
      }
    });
  }

  @Override
  protected void onRefreshData() {
    // On success only the account reload is tracked: each row shows a spinner in place of its icon
    // while the reload runs.
    if (transactionStatus == TransactionStatus.SUCCESS) {
      AndroidUtils.setVisible(refreshingLoanProgressBar, accountRepository.accountsTask.isLoading());
      AndroidUtils.setVisible(loanAccountIcon, !accountRepository.accountsTask.isLoading());

      AndroidUtils.setVisible(refreshingFeeProgressBar, accountRepository.accountsTask.isLoading());
      AndroidUtils.setVisible(feeAccountIcon, !accountRepository.accountsTask.isLoading());

      // Show refreshed account details once the reload finished after this screen was created
      if (accountRepository.accountsTask.getLastFinishTime() >= getState().getStartTime()) {
        // Each row's text is rebuilt from the account the service now holds for the same id.
        loanTextView.setText(accountFormatter.toText(accountRepository.getAccount(loanAccount.id)));
        feeAccountTextView.setText(accountFormatter.toText(accountRepository.getAccount(feeAccount.id)));
      }
    } else {
      // After a failure, the handler follows any retry submission.
      skipAPayHandler.performSkipAPay(this);
    }
  }

  @Override
  protected TransactionStatus getTransactionStatus() {
    // Read from the extra the handler set when it opened this screen.
    return (TransactionStatus) getExtra(EXTRA_TRANSACTION_STATUS);
  }
}
