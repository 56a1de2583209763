/*
 * Shows the chosen loan, fee account and fee for a last check. On confirm it either submits the
 * request directly or routes first to the agreement screen. The accounts come from intent extras,
 * while the fee is looked up in the repository by loan id. On each refresh the shared handler
 * turns the submission's progress and result into the status screen.
 */
package com.cylavel.mfm.skip_a_pay;

import android.widget.Button;
import android.widget.TextView;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.mfm.ConfirmActivity;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.accounts.AccountDropdownAdapter;
import com.cylavel.mfm.accounts.json.Account;
import com.cylavel.mfm.auth.AgreementStatus;
import com.cylavel.mfm.skip_a_pay.json.EligibleAccount;
import com.cylavel.mfm.skip_a_pay.json.SkipAPayRequest;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

import java.math.BigDecimal;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class SkipAPayConfirmActivity extends ConfirmActivity {
  @Inject
  private AccountDropdownAdapter accountFormatter;

  @InjectView(R.id.loanAccount)
  private TextView loanAccountTextView;
  @InjectView(R.id.feeAccount)
  private TextView feeAccountTextView;
  @InjectView(R.id.feeAmount)
  private TextView feeAmountTextView;
  @InjectView(R.id.skipAPayConfirmButton)
  private Button confirmButton;

  @Inject
  private SkipAPayService skipAPayService;
  @Inject
  private SkipAPayRepository skipAPayRepository;
  @Inject
  private SkipAPayHandler skipAPayHandler;

  public SkipAPayConfirmActivity() {
    super(UiRegionRegistry.skipAPayConfirmationRegion);
  }

  @Override
  protected void updateVisibility() {
    inflateContent(
        R.layout.skip_a_pay_confirm_activity,
        0,
        R.layout.skip_a_pay_confirm_layout_appbar_collapsing
    );

    String title = ResourceUtils.getString(R.string.skipAPayTitle);
    updateTitle(title, ResourceUtils.getString(R.string.skipAPayConfirmAccessibilityTitle));

    Account loanAccount = (Account) getExtra(SkipAPayExtras.EXTRA_LOAN_ACCOUNT);
    Account feeAccount = (Account) getExtra(SkipAPayExtras.EXTRA_FEE_ACCOUNT);
    // The repository must still hold the entry for this loan id, as it does after the form screen
    // loaded it.
    BigDecimal feeAmount = skipAPayRepository.eligibleAccounts.get(loanAccount.id).fee;

    ViewListeners.setOnClickListener(
        confirmButton,
        new Runnable() {
          @Override
          public void run() {
            // Ignores repeated taps while a submission is still running.
            if (skipAPayService.isLoading()) {
              return;
            }

            // Looked up again at tap time, so it reflects the repository's current entry rather
            // than a copy captured at setup.
            EligibleAccount eligibleAccount = skipAPayRepository.eligibleAccounts.get(loanAccount.id);

            // A loan with no agreement, or one already accepted, is submitted right away.
            // Otherwise the agreement screen receives the eligible account and both accounts, and
            // this screen finishes.
            if (eligibleAccount.agreement == null || eligibleAccount.agreement.status == AgreementStatus.ACCEPTED) {
              skipAPayService.submit(
                  new SkipAPayRequest(
                      loanAccount.id,
                      feeAccount.id,
                      eligibleAccount.fee
                  )
              );
            } else {
              ActivityLauncher.create()
                  .withNamedExtra(SkipAPayExtras.EXTRA_ELIGIBLE_ACCOUNT, eligibleAccount)
                  .withNamedExtra(SkipAPayExtras.EXTRA_FEE_ACCOUNT, feeAccount)
                  .withNamedExtra(SkipAPayExtras.EXTRA_LOAN_ACCOUNT, loanAccount)
                  .setTargetClass(SkipAPayAgreementActivity.class)
                  .launchForResultAndFinish();
            }
          }
        }
    );

    loanAccountTextView.setText(accountFormatter.toText(loanAccount));
    feeAccountTextView.setText(accountFormatter.toText(feeAccount));
    feeAmountTextView.setText(
        MfmUtils.formatGroupedCurrency(feeAmount.toPlainString())
    );

  }

  @Override
  protected void onRefreshData() {
    // Each refresh hands the submission state to the handler, which may open the status screen.
    skipAPayHandler.performSkipAPay(this);
  }
}
