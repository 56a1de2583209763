/*
 * Lets the signed-in member enroll one of their accounts in bill pay. updateVisibility collects
 * the eligible accounts whose member list contains the current member id and loads them into a
 * dropdown. The register button is enabled only while an account is selected. Register hands the
 * selection to EnrollmentTask, which calls the enrollment service, then shows a toast and finishes
 * with a result code. Cancel runs the accounts deep link; back does the same unless the screen was
 * reached from the account selector's agreement.
 */
package com.cylavel.mfm.billpay;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.UnaryOperation;
import com.cylavel.common.android.context.RecordScoped;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.function.Consumer2;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.AccountsStore;
import com.cylavel.mfm.InternalFeature;
import com.cylavel.mfm.MemberCredentials;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.accounts.AccountDropdownAdapter;
import com.cylavel.mfm.accounts.AccountsDeepLinkRunner;
import com.cylavel.mfm.accounts.AccountsService;
import com.cylavel.mfm.accounts.json.Account;
import com.cylavel.mfm.accounts.json.Member;
import com.cylavel.mfm.deep_linking.DeepLinkNavigator;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.ui.dropdown.Dropdown;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.BooleanUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class BillpayRegistrationActivity extends MfmActivity {

    @Inject
    private AccountsStore enrollmentState;
    @Inject
    private MemberCredentials userProfile;
    @Inject
    private AccountsService accountRepository;
    @Inject
    private AccountsDeepLinkRunner deepLinkRunner;
    @Inject
    private EnrollmentTask enrollmentTask;

    @InjectView(R.id.headerLabel)
    private TextView headerLabel;
    @InjectView(R.id.currentMemberTextField)
    private TextView currentMemberField;
    @InjectView(R.id.bpEnrollmentLabel)
    private TextView enrollmentLabel;
    @InjectView(R.id.accountList)
    private Dropdown<Account> accountDropdown;

    @InjectView(R.id.cancelButton)
    private Button cancelButton;
    @InjectView(R.id.registerButton)
    private Button registerButton;

    @RecordManaged
    private boolean fromAccountSelector;

    public BillpayRegistrationActivity() {
        super(UiRegionRegistry.billpayRegistrationRegion, new MfmActivity.Options().setAppbarRatio(AppbarRatio.WRAP_CONTENT));
    }

    @Override
    protected void updateVisibility() {
        inflateContent(R.layout.billpay_registration_activity, R.layout.feature_account_selector_appbar_pinned, 0);

        // The title is set once here and again after the region is known, and the second call
        // wins.
        int TITLE = R.string.titleBillpay;
        setTitle(R.string.titleBillpay);

        if (isFirstCreate()) {
            final UiRegion region = getExtra(REGION_EXTRA_KEY);
            if (region != null)
                setRegion(region);

            // The shared selected account number is cleared only on the first creation.
            enrollmentState.selectedAccountNumber = null;
            // Records whether the user came through the agreement in the account selector; this
            // decides what navigateBack does.
            fromAccountSelector = BooleanUtils.isTrue(getExtra(BillpayAccountSelectorActivity.EXTRA_AGREEMENT_ACCEPTED));
        }

        setTitle(getRegion().feature == InternalFeature.PAYAPERSON ? R.string.titlePayAPerson : TITLE);

        MfmUtils.setCurrentMemberLabel(currentMemberField, enrollmentState.accounts, userProfile.memberId);

        headerLabel.setText(R.string.bpRegistrationHeaderLabel);

        final List<Account> eligibleAccounts = new ArrayList<>();
        // An account qualifies only if isEligibleForBillpay is set and one of its members has the
        // current member id; accounts with a null or empty member list are skipped.
        for (Account account : accountRepository.accounts) {
            if (account.isEligibleForBillpay && CollectionUtils2.isNotEmpty(account.members)) {
                for (Member member : account.members) {
                    if (LangUtils.equalsNullSafe(member.number, userProfile.memberId)) {
                        // There is no break, so an account is added once for each member entry
                        // that matches the member id.
                        eligibleAccounts.add(account);
                    }
                }
            }
        }

        // The enrollment label is shown only when more than one account is eligible.
        AndroidUtils.setVisible(enrollmentLabel, eligibleAccounts.size() > 1);

        accountDropdown.setAdjusterClass(AccountDropdownAdapter.class);

        // The listener only toggles the register button. The chosen account is read from the
        // dropdown again when the button is clicked.
        accountDropdown.setOnSelectionChangedListener(new Consumer2() {
            @Override
            public void accept(Object account) {
                onAccountSelected((Account) account);
            }

            public void onAccountSelected(Account account) {
                registerButton.setEnabled(account != null);
            }
        });

        accountDropdown.setItems(eligibleAccounts);

        // Set here as well as in the listener, so the button matches the dropdown's selection
        // right after setItems.
        registerButton.setEnabled(accountDropdown.getSelectedItem() != null);

        ViewListeners.setOnClickListener(cancelButton, new Runnable() {
            @Override
            public void run() {
                // Cancel behaves like back on a direct entry: it runs the deep link instead of
                // finishing.
                deepLinkRunner.run();
            }
        });

        ViewListeners.setOnClickListener(registerButton, new Runnable() {
            @Override
            public void run() {
                // Passes the current selection, which is non-null whenever the button is enabled.
                enrollmentTask.execute(accountDropdown.getSelectedItem());
            }
        });

        registerOffsetViews(cancelButton, registerButton);
    }

    @Override
    protected void navigateBack() {
        // Only an entry through the account selector's agreement uses the default back behaviour.
        if (fromAccountSelector) {
            super.navigateBack();
        } else {
            deepLinkRunner.run();
        }
    }

    @Override
    protected void onRefreshData() {
        // While the task has pending work, only the loading state is shown. The infrastructure
        // error message is handed to showErrorWithMessage once nothing is pending.
        showLoading(enrollmentTask);

        if (enrollmentTask.hasPending()) return;

        EbillUtils.showErrorWithMessage(enrollmentTask, ResourceUtils.getText(R.string.bpEnrollmentInfrastructureErrorMessage));
    }

    @Override
    protected void onActivityResultCustom(int requestCode, int responseCode, Intent data) {
        // Only this exact request and response pair reruns enrollment with the current dropdown
        // selection.
        if (requestCode == 274 && responseCode == 1002201) {
            enrollmentTask.execute(accountDropdown.getSelectedItem());
        }
    }

    @RecordScoped
    static class EnrollmentTask extends UnaryOperation {
        @Inject
        private BillPayService enrollmentService;
        @Inject
        private DeepLinkNavigator deepLinker;

        @Override
        protected void onFinish(Object arg) {
            onEnrolled((Account) arg);
        }

        @Override
        protected void doWork(Object acct) {
            enroll((Account) acct);
        }

        protected void enroll(Account account) {
            enrollmentService.enrollAccount(account);
        }

        protected void onEnrolled(Account acct) {
            // Assumes the current activity is this registration screen; the cast would fail for
            // any other activity.
            AndroidUtils.showToastResource(R.string.bpSuccessEnrollmentMessage);
            ((BillpayRegistrationActivity) ResourceUtils.currentActivity()).finishWithResult(1002202);
        }
    }
}
