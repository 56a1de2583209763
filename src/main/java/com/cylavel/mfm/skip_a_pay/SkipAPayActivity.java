/*
 * Runs the skip-a-pay form, where the member picks a loan and the account that pays its fee, then
 * continues to the confirmation screen. updateVisibility builds the views and wires the listeners,
 * and on first creation it resets the skip-a-pay settings and starts loading them. onRefreshData
 * then shows progress or an error, redirects to the night-mode or information screen, or fills the
 * loan dropdown. Picking a loan fills the fee dropdown through getFeeAccountsFor, which checks the
 * settings' fee accounts against balances from the accounts service. Fee errors stay hidden until
 * the first continue tap sets feeValidationPending.
 */
package com.cylavel.mfm.skip_a_pay;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.NightModeActivity;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.accounts.AccountDropdownAdapter;
import com.cylavel.mfm.accounts.AccountsService;
import com.cylavel.mfm.accounts.json.Account;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.menu.MemberMenu;
import com.cylavel.mfm.skip_a_pay.json.EligibleAccount;
import com.cylavel.mfm.skip_a_pay.json.FeeAccount;
import com.cylavel.mfm.ui.Footer;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.ui.dropdown.Dropdown;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class SkipAPayActivity extends MfmActivity {
  @InjectView(R.id.loanDropdown)
  private Dropdown<Account> loanDropdown;
  @InjectView(R.id.loanDetailsTextView)
  private TextView loanDetailsTextView;
  @InjectView(R.id.accountFeeTextView)
  private TextView accountFeeTextView;
  @InjectView(R.id.feeDropdown)
  private Dropdown<Account> feeDropdown;
  @InjectView(R.id.feeDetailsTextView)
  private TextView feeDetailsTextView;
  @InjectView(R.id.skipAPayButton)
  private Button skipAPayButton;
  @InjectView(R.id.noFundsWarningTextView)
  private TextView noFundsWarningTextView;
  @InjectView(R.id.footer)
  private Footer footer;
  @InjectView(R.id.progressBarAndErrorMessageContainer)
  private View progressBarContainer;
  @InjectView(R.id.progressBar)
  private ProgressBar progressBar;
  @InjectView(R.id.errorMessageContainer)
  private View errorMessageContainer;
  @InjectView(R.id.backToAccountsButton)
  private Button backToAccountsButton;
  @InjectView(R.id.retryButton)
  private Button retryButton;

  @Inject
  private AccountsService accountRepository;
  @Inject
  private SkipAPayRepository skipAPayRepository;
  @Inject
  private SkipAPayService skipAPayService;
  @Inject
  private SessionConfig iwsSession;
  /**
   * Stays false until the first continue tap, so validateFeeAccount passes silently while the form
   * is first being filled in.
   */
  @RecordManaged
  private boolean feeValidationPending;
  @Inject
  private MemberMenu menuNavigator;

  /**
   * Run when an empty dropdown is tapped; it calls getOrLoad on the skip-a-pay repository.
   */
  private final Runnable refreshRunnable = new Runnable() {
    @Override
    public void run() {
      skipAPayRepository.getOrLoad();
    }
  };

  /**
   * The flag is set before continueIfValid so that validation really checks the fee selection from
   * this tap on, and every later refresh checks it too.
   */
  private final Runnable continueRunnable = new Runnable() {
    @Override
    public void run() {
      feeValidationPending = true;
      continueIfValid();
    }
  };

  public SkipAPayActivity() {
    super(UiRegionRegistry.skipAPayRegion, new Options().setAppBarVisible(true));
  }

  @Override
  protected void updateVisibility() {
    setContentView(R.layout.skip_a_pay_activity);
    setTitle(R.string.skipAPayTitle);
    loanDropdown.setAdjusterClass(AccountDropdownAdapter.class);
    feeDropdown.setAdjusterClass(AccountDropdownAdapter.class);

    // The button starts as continue; onLoanSelected may swap its text and handler to the
    // accounts-screen shortcut and back again.
    ViewListeners.setOnClickListener(skipAPayButton, continueRunnable);

    MfmUtils.setFooterText(footer, iwsSession.settings.skipAPayFooter.title, iwsSession.settings.skipAPayFooter.text);

    loanDropdown.setOnSelectionChangedListener(account -> onLoanSelected(account));
    // Tapping either dropdown while it has no items reloads the settings.
    loanDropdown.onEmptyClick = refreshRunnable;
    feeDropdown.onEmptyClick = refreshRunnable;
    feeDropdown.setOnSelectionChangedListener(account -> onFeeSelected(account));

    ViewListeners.setOnClickListener(backToAccountsButton, AndroidUtils.finishRunnable);
    ViewListeners.setOnClickListener(
        retryButton,
        () -> retryLoad()
    );

    // This runs only on first creation, not on recreation. The accounts refresh if they are dirty,
    // and the settings are reset and loaded again, so the form never starts from an earlier run's
    // data. onRefreshData renders the results.
    if (isFirstCreate()) {
      accountRepository.refreshIfDirty();
      skipAPayRepository.reset();
      skipAPayRepository.ensureLoaded();
    }
  }

  private void onLoanSelected(Account loanAccount) {
    // A cleared selection arrives as null, and nothing is updated then.
    if (loanAccount == null) {
      return;
    }

    // The fee is looked up by loan id in eligibleAccounts; the loan dropdown only holds accounts
    // whose ids come from that map.
    accountFeeTextView.setText(
        MfmApp.getString(
            R.string.skipAPayFeeAmountLabel, "fee",
            MfmUtils.formatGroupedCurrency(
                skipAPayRepository.eligibleAccounts.get(loanAccount.id).fee.toPlainString()
            )
        )
    );
    AndroidUtils.setTextOrHide(loanDetailsTextView, loanDropdown.getSelectedText());

    List<Account> feeAccounts = getFeeAccountsFor(loanAccount);

    // An empty list means no fee account has enough balance and paying from the loan is disabled.
    if (feeAccounts.isEmpty()) {
      // Show message to the user that they cannot skip a payment until they fund one of their traditional accounts.
      AndroidUtils.setVisible(feeDropdown, false);
      AndroidUtils.setVisible(noFundsWarningTextView, true);
      // In this state the main button leads to the member menu's accounts screen instead of
      // continuing.
      skipAPayButton.setText(R.string.labelToAccountsScreen);
      ViewListeners.setOnClickListener(skipAPayButton, () -> navigateToAccounts());
    } else {
      AndroidUtils.setVisible(feeDropdown, true);
      AndroidUtils.setVisible(noFundsWarningTextView, false);
      skipAPayButton.setText(R.string.buttonContinue);
      // Restores the continue handler in case an earlier loan had switched it to navigation.
      ViewListeners.setOnClickListener(skipAPayButton, continueRunnable);

      feeDropdown.setItems(feeAccounts);

      // With exactly one candidate it is chosen for the member. With several, the selection is
      // cleared so the member must pick one, and validation flags a missing pick once it is
      // pending.
      if (feeAccounts.size() == 1) {
        feeDropdown.selectIndex(0);
      } else {
        feeDropdown.setSelectedItem(null);
      }
    }
  }

  private void navigateToAccounts() {
    menuNavigator.navigateTo(menuNavigator.activityClass);
  }

  private void onFeeSelected(Account feeAccount) {
    AndroidUtils.setTextOrHide(feeDetailsTextView, feeDropdown.getSelectedText());
  }

  /**
   * Wired to the retry button under the error message. It clears the repository and fetches again,
   * and onRefreshData follows the load through the loading state.
   */
  private void retryLoad() {
    skipAPayRepository.reset();
    skipAPayRepository.fetchDefault();
  }

  @Override
  protected void onRefreshData() {

    // Progress covers three sources: the settings load, the accounts load and a pending skip-a-pay
    // submission.
    boolean isLoading = skipAPayRepository.isLoading()
        || accountRepository.accountsTask.isLoading()
        || skipAPayService.isLoading();

    boolean isError = skipAPayRepository.getError() != null;
    // While loading, or after a settings error, the overlay shows the spinner or the error message
    // and nothing below runs. When both hold, both are visible.
    if (isLoading || isError) {
      AndroidUtils.setVisible(progressBarContainer, true);
      AndroidUtils.setVisible(progressBar, isLoading);
      AndroidUtils.setVisible(errorMessageContainer, isError);
      return;
    }

    // Checked only after a successful load, since the flag comes from the settings response.
    if (skipAPayRepository.nightMode) {
      ActivityLauncher.startAndFinish(NightModeActivity.class);
      return;
    }

    // Example: if the settings list three eligible loans but the accounts service knows only two
    // of them, the dropdown gets those two.
    List<Account> eligibleAccounts = getEligibleAccounts();

    // User has no eligible skip-a-pay accounts
    if (CollectionUtils2.isNullOrEmpty(eligibleAccounts)) {
      ActivityLauncher.startAndFinish(SkipAPayInformationActivity.class);
      return;
    }

    AndroidUtils.setVisible(progressBarContainer, false);

    loanDropdown.setItems(eligibleAccounts);

    // Preselect the requested account, or the first eligible one.
    if (loanDropdown.getSelectedItem() == null) {
      // The id comes from the launching intent. The account is preselected only if it is also
      // eligible; otherwise the first entry is taken. Skipping this when a selection exists keeps
      // the member's choice across refreshes.
      Account preSelectedAccount = accountRepository.getAccount((String) getExtra(Screen.ParamKeys.accountIdToSkipAPay));
      if (preSelectedAccount != null && skipAPayRepository.eligibleAccounts.containsKey(preSelectedAccount.id)) {
        loanDropdown.setSelectedItem(preSelectedAccount);
      } else {
        loanDropdown.selectIndex(0);
      }
    }
    // Re-run on each refresh, so an error shown after a continue tap follows the current fee
    // selection.
    validateFeeAccount();
  }

  @Override
  protected void onActivityResultCustom(int requestCode, int resultCode, Intent data) {
    // On returning from the confirmation flow, the settings reload if they were invalidated, as
    // the handler does after a submission.
    skipAPayRepository.ensureLoaded();
  }

  /**
   * Returns the known accounts that are eligible for skip-a-pay.
   */
  private List<Account> getEligibleAccounts() {
    List<Account> list = new ArrayList<>();

    // Iterates a copy of the map values in the map's insertion order, which is the order of the
    // settings response.
    ArrayList<EligibleAccount> eligibleAccounts = new ArrayList<>(skipAPayRepository.eligibleAccounts.values());

    for (EligibleAccount eligibleAccount : eligibleAccounts) {
      Account account = accountRepository.getAccount(eligibleAccount.id);
      if (account != null) {
        list.add(account);
      }
    }
    return list;
  }

  /**
   * Returns the accounts that can pay the fee for the selected loan.
   */
  private List<Account> getFeeAccountsFor(Account loanAccount) {
    List<Account> feeAccounts = new ArrayList<>();

    // The fee belongs to the loan currently selected in the dropdown.
    BigDecimal feeAmount = skipAPayRepository.eligibleAccounts.get(loanDropdown.getSelectedItem().id).fee;

    for (FeeAccount account : skipAPayRepository.feeAccounts) {
      Account fullAccount = accountRepository.getAccount(account.id);
      if (fullAccount != null) {
        // show only fee accounts that have sufficient fund
        if (fullAccount.getAvailableBalance().compareTo(feeAmount) >= 0) {
          feeAccounts.add(fullAccount);
        }
      }
    }

    // When enabled, the loan itself is offered last as the fee source. The list is then never
    // empty, so the no-funds warning cannot appear.
    if (skipAPayRepository.feeFromLoanEnabled) {
      feeAccounts.add(loanAccount);
    }

    return feeAccounts;
  }

  private void continueIfValid() {
    // Stays on the form when the fee check fails.
    if (!validateFeeAccount()) {
      return;
    }

    // Both selected accounts travel as intent extras; the confirmation screen reads them back and
    // looks up the fee by loan id.
    ActivityLauncher.create()
        .withNamedExtra(SkipAPayExtras.EXTRA_LOAN_ACCOUNT, loanDropdown.getSelectedItem())
        .withNamedExtra(SkipAPayExtras.EXTRA_FEE_ACCOUNT, feeDropdown.getSelectedItem())
        .launchForDefaultResultTo(SkipAPayConfirmActivity.class);
  }

  /**
   * If the form is still incomplete, then it displays an error if necessary.
   */
  private boolean validateFeeAccount() {
    if (!feeValidationPending) {
      return true;
    }

    // requireSelection gets the invalid-fee message, and its result decides whether the form may
    // continue.
    return feeDropdown.requireSelection(R.string.skipAPayInvalidFeeAccount);
  }
}
