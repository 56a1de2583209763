/*
 * Shared by the confirmation, agreement and status screens to follow a skip-a-pay submission. Each
 * refresh reflects the service's loading state, and when a result newer than the screen arrives,
 * it opens the status screen. It reads the loan and fee accounts from the current screen's intent
 * when injected and passes them on, along with a failure message chosen by error type.
 */
package com.cylavel.mfm.skip_a_pay;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ActivityContext;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.android.context.RecordScoped;
import com.cylavel.common.lang.RuntimeIoException;
import com.cylavel.common.lang.http.NoInternetConnectionException;
import com.cylavel.mfm.NightModeActivity;
import com.cylavel.mfm.TransactionStatus;
import com.cylavel.mfm.accounts.json.Account;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.StatusActivity;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

/**
 * Shows the progress of a skip-a-pay request and opens the status screen when it completes.
 */
@RecordScoped
class SkipAPayHandler {
  @Inject
  private SkipAPayService skipAPayState;
  @Inject
  private SkipAPayRepository skipAPayRepository;
  @Inject
  private ActivityContext extrasContext;

  private Account loanAccount;
  private Account feeAccount;

  @Inject
  private SkipAPayHandler() {
  }

  /**
   * Run by injection after the fields are filled, so extrasContext is available; the accounts are
   * read once per handler instance.
   */
  @Inject
  private void loadExtras() {
    loanAccount = (Account) AndroidUtils.getExtra(extrasContext.getIntent(), SkipAPayExtras.EXTRA_LOAN_ACCOUNT);
    feeAccount = (Account) AndroidUtils.getExtra(extrasContext.getIntent(), SkipAPayExtras.EXTRA_FEE_ACCOUNT);
  }

  void performSkipAPay(MfmActivity activity) {
    activity.setLoading(skipAPayState.isLoading(), R.string.skipAPayPerformingMessage);
    // A finish time at or after this screen's start means the submit finished after the screen
    // opened, so older results are ignored.
    if (skipAPayState.getLastFinishTime() >= activity.getState().getStartTime()) {
      // The night-mode flag is checked on the service after a finished submit, ahead of the
      // success screen.
      if (skipAPayState.nightMode) {
        ActivityLauncher.startAndFinish(NightModeActivity.class);
      } else {
        openStatus(TransactionStatus.SUCCESS);
      }
    } else if (skipAPayState.getError() != null) {
      openStatus(TransactionStatus.FAILED);
      skipAPayState.reset();
    }
  }

  private void openStatus(TransactionStatus transactionStatus) {
    // clear cached data and refresh when user return
    // to skip a pay screen
    skipAPayRepository.invalidate();

    ActivityLauncher.create()
        .withNamedExtra(StatusActivity.EXTRA_TRANSACTION_STATUS, transactionStatus)
        .withNamedExtra(SkipAPayExtras.EXTRA_LOAN_ACCOUNT, loanAccount)
        .withNamedExtra(SkipAPayExtras.EXTRA_FEE_ACCOUNT, feeAccount)
        .withNamedExtra(
            StatusActivity.EXTRA_TITLE, transactionStatus == TransactionStatus.FAILED
                ? errorMessageFor(skipAPayState.getError())
                : null
        )
        .setTargetClass(SkipAPayStatusActivity.class)
        .launchForResultAndFinish();
  }

  private static String errorMessageFor(Throwable error) {
    // Connectivity and I/O failures get the network message. Any other error, including null, gets
    // the default one.
    if (error instanceof NoInternetConnectionException || error instanceof RuntimeIoException) {
      return ResourceUtils.getString(R.string.skipAPayNetworkErrorMessage);
    }
    return ResourceUtils.getString(R.string.skipAPayDefaultErrorMessage);
  }
}
