/*
 * Account picker for bill pay or pay-a-person enrollment. On each visibility update it maps member
 * numbers to the descriptions of their billpay-eligible accounts and keeps only the accounts
 * without the feature whose number appears in that map. It then takes one of three routes: the
 * error screen, straight into enrollment, or a list with an explanatory label. Enrollment screens
 * are opened for request code 275. A 1002202 result finishes this screen with the same code,
 * passing the success back up the chain.
 */
package com.cylavel.mfm.billpay;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.CollectionTools;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.InternalFeature;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.account_selector.FeatureAccountSelectorActivity;
import com.cylavel.mfm.accounts.AccountsService;
import com.cylavel.mfm.accounts.json.Account;
import com.cylavel.mfm.accounts.json.Member;
import com.cylavel.mfm.auth.json.MemberAccount;
import com.cylavel.mfm.billpay.json.BillpayEnrollmentEventDetails;
import com.cylavel.mfm.menu.BaseMenuHandler;
import com.cylavel.mfm.ui.ClickableViewHolder;
import com.cylavel.mfm.ui.EmptyView;
import com.cylavel.mfm.ui.StatusActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class BillpayAccountSelectorActivity extends FeatureAccountSelectorActivity {
    /**
     * Keys made by LangUtils.newToken and read by BillpayAgreementActivity from the intents that
     * openEnrollment builds.
     */
    static final String EXTRA_ENROLLMENT_DETAILS = LangUtils.newToken();
    static final String EXTRA_AGREEMENT_ACCEPTED = LangUtils.newToken();

    @Inject
    private AccountsService accountsService;

    @InjectView(R.id.memberListLabel)
    private TextView memberListLabel;

    @RecordManaged
    private BillpayEnrollmentEventDetails enrollmentDetails;

    public BillpayAccountSelectorActivity() {
        super(UiRegionRegistry.billPayAccountSelectorRegion);
    }

    @Override
    protected void updateVisibility() {
        super.updateVisibility();
        // Extras are read only on first create; later passes reuse the region and
        // enrollmentDetails already held.
        if (isFirstCreate()) {
            setRegion(getExtra(REGION_EXTRA_KEY));
            enrollmentDetails = getExtra(EXTRA_ENROLLMENT_DETAILS);
        }

        // Set when the screen was opened with enrollment details, the manual enrollment path. This
        // changes the labels, the error text and whether enrollment can open directly.
        boolean present = enrollmentDetails != null;
        setTitle(getRegion().feature == InternalFeature.PAYAPERSON ? R.string.titlePayAPerson : R.string.titleBillpay);

        List<MemberAccount> accounts = accountRepository.getAccountsWithoutFeature(getRegion().feature);
        Map<String, Collection<String>> eligibleAccountMap = buildEligibleAccountMap();
        // Keeps an account only if its number is a key in the map, that is, a member number with
        // at least one eligible account.
        accounts = CollectionTools.filter(accounts, account -> isAccountInMemberMap(eligibleAccountMap, account));

        // Whether the loader's current member has at least one eligible account.
        boolean memberListed = eligibleAccountMap.containsKey(accountsLoader.memberId);
        boolean singleAccount = accounts.size() == 1;

        // Leaves for the error screen and returns before any adapter or label is set up.
        if (CollectionTools.isNullOrEmpty(accounts)) {
            showNoEligibleAccountsError(present, memberListed);
            return;
        }

        // Compares the loader's member with the stored selection; equalsNullSafe lets the stored
        // selection be null.
        boolean memberChanged = !LangUtils.equalsNullSafe(accountsLoader.memberId, accountRepository.selectedAccountNumber);

        if (present) {
            // Example: details present, member listed, enrollment required, member changed and one
            // account. Then singleAccount is true and openEnrollment(false) runs. With two
            // accounts instead, the condition fails and the manual not-enrolled label is shown.
            // openEnrollment's flag is true whenever more than one account remains.
            if (memberListed && (!enrollmentDetails.enrollmentRequired || !memberChanged || singleAccount)) {
                openEnrollment(!singleAccount);
                return;
            }
            memberListLabel.setText(withFeatureName(
                    memberListed
                            ? R.string.bpAccountSelectorManualEnrollmentNotEnrolledLabel
                            : R.string.bpAccountSelectorManualEnrollmentCurrentMemberHasNoEligibleAccountsLabel
            ));
        } else {
            memberListLabel.setText(withFeatureName(
                    memberListed
                            ? R.string.bpAccountSelectorNotEnrolledLabel
                            : R.string.bpAccountSelectorCurrentMemberHasNoEligibleAccountsLabel
            ));
        }

        MemberAccountAdapter adapter = new AccountListAdapter(this, eligibleAccountMap);

        ViewListeners.setAdapter(recyclerView, adapter, (EmptyView) null);

        adapter.addItems(accounts);

        // Continue is enabled when the selection is some account other than the current member, or
        // when the current member may enroll on the manual path.
        continueButton.setEnabled(!selectedAccountNumber.equals(accountsLoader.memberId) || (present && memberListed));
    }

    private static boolean isAccountInMemberMap(Map<String, Collection<String>> eligibleAccountMap, MemberAccount account) {
        return eligibleAccountMap.containsKey(account.number);
    }

    // Maps each member number to the descriptions of its billpay-eligible accounts
    private Map<String, Collection<String>> buildEligibleAccountMap() {
        // An account with several members adds its description to each member's list. Accounts
        // that share a description add it more than once.
        Map<String, Collection<String>> map = new HashMap<>();

        List<Account> accounts = CollectionTools.filter(accountsService.accounts, BillpayAccountSelectorActivity::isBillpayEligible);

        for (Account account : accounts) {
            for (Member member : account.members) {
                Collection<String> memberAccounts = map.get(member.number);

                if (memberAccounts == null) {
                    memberAccounts = new ArrayList<>();
                    map.put(member.number, memberAccounts);
                }
                memberAccounts.add(account.description);
            }
        }

        return map;
    }

    private static boolean isBillpayEligible(Account account) {
        // Accounts with no members are dropped because they could add no map entry.
        return account.isEligibleForBillpay && CollectionTools.isNotEmpty(account.members);
    }

    private void showNoEligibleAccountsError(boolean enrollmentPresent, boolean memberListed) {
        boolean payAPerson = getRegion().feature == InternalFeature.PAYAPERSON;

        // Clears the stored selection before going to the error screen. A failure message is sent
        // only when no enrollment details are present. The title is no-eligible-accounts when
        // details are present, and otherwise not-registered or no-enroll depending on
        // memberListed. Retry is disabled.
        accountRepository.selectedAccountNumber = null;

        ActivityLauncher.create()
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).withNamedExtra(BillpayErrorActivity.failureMessageKey, !enrollmentPresent ? getString(memberListed ? R.string.notRegisteredTitle : R.string.notEligibleTitle) : null)
                .withNamedExtra(StatusActivity.EXTRA_TITLE, withFeatureName(enrollmentPresent
                        ? R.string.bpNoEligibleAccountsErrorMessage
                        : (memberListed
                        ? R.string.bpEligibleAccountsNotRegisteredErrorMessage
                        : R.string.bpNoEligibleAccountsNoEnrollErrorMessage)))
                .withNamedExtra(REGION_EXTRA_KEY, payAPerson ? UiRegionRegistry.payPersonFailedRegion : UiRegionRegistry.billPayFailedRegion)
                .withNamedExtra(BillpayErrorActivity.canRetryKey, Boolean.valueOf(false))
                .launchForResultAndFinishTo(BillpayErrorActivity.class);
    }

    @Override
    protected UiRegion getRegion2() {
        // Pay-a-person maps to the billpay tabs region; every other feature maps to the bill pay
        // root region.
        return getRegion().feature == InternalFeature.PAYAPERSON
                ? UiRegionRegistry.billpayTabsRegion
                : UiRegionRegistry.billPayRootRegion;
    }

    /**
     * Fills the "featureName" placeholder with the pay-a-person or billpay feature name.
     */
    private String withFeatureName(int resourceId) {
        boolean payAPerson = getRegion().feature == InternalFeature.PAYAPERSON;
        // Replaces the "featureName" placeholder in the resource string with the pay-a-person or
        // bill pay feature name.
        return MfmApp.getString(resourceId,
                "featureName",
                getString(payAPerson ? R.string.ppFeatureName : R.string.bpFeatureName));
    }

    @Override
    protected void proceedWithSelection() {
        // Picking the current member goes straight to enrollment with the agreement flag true. Any
        // other pick is stored in the repository and handled by the base selector.
        if (accountsLoader.memberId.equals(selectedAccountNumber)) {
            openEnrollment(true);
        } else {
            accountRepository.selectedAccountNumber = selectedAccountNumber;
            super.proceedWithSelection();
        }
    }

    @Override
    protected void navigateBack() {
        // Clears the stored selection so a later visit starts with none.
        accountRepository.selectedAccountNumber = null;
        super.navigateBack();
    }

    @Override
    protected void onActivityResultCustom(int requestCode, int resultCode, Intent data) {
        // 275 is the request code openEnrollment uses, and 1002202 is the success code the
        // agreement flow finishes with. Any other request or result code is ignored.
        if (requestCode == 275) {
            if (resultCode == 1002202) {
                finishWithResult(1002202);
            }
        }
    }

    private void openEnrollment(boolean agreement) {
        // Chooses from four regions: the agreement region when an agreement is required, otherwise
        // registration. The pay-a-person feature takes the billpay* regions and any other feature
        // the billPay* regions.
        UiRegion region =
                enrollmentDetails.agreementRequired
                        ? (getRegion().feature == InternalFeature.PAYAPERSON
                        ? UiRegionRegistry.billpayAgreementRegion
                        : UiRegionRegistry.billPayAgreementRegion)
                        : (getRegion().feature == InternalFeature.PAYAPERSON
                        ? UiRegionRegistry.billpayRegistrationRegion
                        : UiRegionRegistry.billPayAccountRegistrationRegion);

        Intent intent = new Intent();

        AndroidUtils.putExtraValue(intent, EXTRA_ENROLLMENT_DETAILS, enrollmentDetails);
        // BillpayAgreementActivity reads this as alreadyAccepted, which decides whether back
        // navigates back or declines.
        AndroidUtils.putExtraValue(intent, EXTRA_AGREEMENT_ACCEPTED, agreement);

        BaseMenuHandler.openRegionForResult(region, intent,
                275);
    }

    static class AccountListAdapter extends MemberAccountAdapter {
        private final Map<String, Collection<String>> accountsByMember;

        AccountListAdapter(Context context, Map<String, Collection<String>> accountsByMember) {
            super(context);
            this.accountsByMember = accountsByMember;
        }

        @Override
        public void onBindViewHolder(ClickableViewHolder vh, int position) {
            // Each row gets its member's eligible account descriptions, whether it is the current
            // selection, and whether it is the last row.
            MemberAccount account = getItem(position);

            ((AccountItemViewHolder) vh).bind(
                    account,
                    accountsByMember.get(account.number),
                    account.number.equals(getSelectedNumber()),
                    position == getItemCount() - 1
            );
        }
    }
}
