/*
 * A base screen for switching the signed-in member to one that lacks a given feature. A subclass
 * passes that feature to loadAccounts and supplies the region to return to after sign-in. The
 * selection starts as the current member, so Continue stays disabled until a row is tapped. A tap
 * stores the row's number in selectedAccountNumber, which the adapter reads on every bind, then
 * rebinds all rows to move the checkmark and enables Continue. Continue disables itself and
 * switches the session through proceedWithSelection, while back runs the accounts deep link
 * instead.
 */
package com.cylavel.mfm.account_selector;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ViewScope;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.AccountsStore;
import com.cylavel.mfm.InternalFeature;
import com.cylavel.mfm.MemberCredentials;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.accessibility.AccessibilityAwareLayoutManager;
import com.cylavel.mfm.accounts.AccountsDeepLinkRunner;
import com.cylavel.mfm.auth.AgreementUpdater;
import com.cylavel.mfm.auth.AuthSessionState;
import com.cylavel.mfm.auth.json.MemberAccount;
import com.cylavel.mfm.login.LoginFlow;
import com.cylavel.mfm.ui.ClickableViewHolder;
import com.cylavel.mfm.ui.EmptyView;
import com.cylavel.mfm.ui.HeaderFooterAdapter;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.util.Collection;

import javax.inject.Inject;
import javax.inject.Provider;

import roboguice.inject.InjectView;

public abstract class FeatureAccountSelectorActivity extends MfmActivity {

    @Inject
    protected AccountsStore accountRepository;
    @Inject
    protected MemberCredentials accountsLoader;

    @Inject
    private AgreementUpdater authService;
    @Inject
    private Provider<AuthSessionState> authSessionProvider;
    @Inject
    private Provider<LoginFlow> loginProvider;
    @Inject
    private AccountsDeepLinkRunner rootNavigator;

    @InjectView(R.id.currentMemberTextField)
    private TextView currentMemberLabel;
    @InjectView(R.id.recyclerView)
    protected RecyclerView recyclerView;
    @InjectView(R.id.continueButton)
    protected Button continueButton;

    /**
     * Seeded from memberId only on first create; later rebuilds use whatever value it holds.
     */
    @RecordManaged
    protected String selectedAccountNumber;

    protected FeatureAccountSelectorActivity(UiRegion region) {
        super(region, new Options()
            .setAppbarRatio(AppbarRatio.WRAP_CONTENT)
            .setAppBarVisible(false));
    }

    @Override
    protected void updateVisibility() {
        inflateContent(R.layout.feature_account_selector_activity, 0, R.layout.feature_account_selector_appbar_pinned);
        MfmUtils.setCurrentMemberLabel(currentMemberLabel, accountRepository.accounts, accountsLoader.memberId);
        if(isFirstCreate()) {
            selectedAccountNumber = accountsLoader.memberId;
            continueButton.setEnabled(false);
        }
        var layoutManager = new AccessibilityAwareLayoutManager(this, recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        ViewListeners.setOnItemClickListener(recyclerView, this::selectClickedAccount);
        ViewListeners.setOnClickListener(continueButton, this::onContinueClicked);
        // Recomputed on every rebuild and enabled only when the selection differs from the current
        // member: with current "A", selecting "B" gives true and selecting "A" gives false.
        continueButton.setEnabled(!selectedAccountNumber.equals(accountsLoader.memberId));
    }

    private void selectClickedAccount() {
        // The list's adapter may be wrapped, so it is unwrapped before the cast; the clicked index
        // comes from ViewScope.getValueE().
        final MemberAccountAdapter adapter = (MemberAccountAdapter) ViewListeners.unwrapAllRecyclerAdapters(recyclerView.getAdapter());
        selectedAccountNumber = adapter.getItem(ViewScope.getValueE()).number;
        // Every row rebinds, because both the previously checked row and the newly checked row
        // change.
        adapter.notifyDataSetChanged();
        continueButton.setEnabled(true);
    }

    private void onContinueClicked() {
        // Disabled first, so a second tap cannot start another sign-in while this one proceeds.
        continueButton.setEnabled(false);
        proceedWithSelection();
    }

    /**
     * Lists only the accounts without the feature; when none remain, no adapter is attached to the
     * list.
     */
    protected void loadAccounts(InternalFeature feature) {
        var accounts = accountRepository.getAccountsWithoutFeature(feature);
        if(accounts.isEmpty()) {
            return;
        }
        var adapter = new MemberAccountAdapter(this);
        ViewListeners.setAdapter(recyclerView, adapter, (EmptyView) null);
        adapter.addItems(accounts);
    }

    /**
     * The session fields are changed in a nested sign-in scope that is left afterwards, so the
     * switch does not touch the outer one; the pending request returns the user to this feature's region after sign-in.
     */
    protected void proceedWithSelection() {
        authService.enter();
        final AuthSessionState authSessionState = authSessionProvider.get();
        authSessionState.session = selectedAccountNumber;
        authSessionState.enabled = false;
        authSessionState.pendingRequest = getRegion2();
        loginProvider.get().completeSignIn();
        authService.exit();
    }

    @Override
    protected void navigateBack() {
        // Back runs the accounts deep link rather than finishing this screen.
        rootNavigator.run();
    }

    /**
     * Implemented by each subclass and read once on every proceedWithSelection call.
     */
    protected abstract UiRegion getRegion2();

    public static class MemberAccountAdapter extends HeaderFooterAdapter<MemberAccount> {

        /**
         * The context passed in must be a FeatureAccountSelectorActivity, since the constructor
         * casts it; the adapter reads the activity's selection live instead of keeping a copy.
         */
        private final FeatureAccountSelectorActivity activity;

        public MemberAccountAdapter(Context context) {
            super(context);
            activity = (FeatureAccountSelectorActivity) context;
        }

        @Override
        public AccountItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new AccountItemViewHolder(ViewListeners.inflateStyledView(R.layout.list_item_billpay_account_selector, parent, false));
        }

        @Override
        public void onBindViewHolder(ClickableViewHolder viewHolder, int position) {
            // The selection is read at bind time, so notifyDataSetChanged after a tap moves the
            // checkmark; the row at getItemCount() - 1 hides its divider.
            final MemberAccount memberAccount = getItem(position);
            ((AccountItemViewHolder) viewHolder).bind(memberAccount,
                memberAccount.accounts,
                memberAccount.number.equals(activity.selectedAccountNumber),
                position == getItemCount() - 1
            );
        }

        /**
         * Returns the same live value that onBindViewHolder compares against.
         */
        protected String getSelectedNumber() {
            return activity.selectedAccountNumber;
        }

        public static class AccountItemViewHolder extends ClickableViewHolder {
            final TextView memberLabel, bankAccountsLabel;
            final View selectedCheckbox;
            final View itemDivider;
            public AccountItemViewHolder(View view) {
                super(view);
                memberLabel = view.findViewById(R.id.memberAccountLabel);
                bankAccountsLabel = view.findViewById(R.id.bankAccountsLabel);
                selectedCheckbox = view.findViewById(R.id.accountSelector_selectedCheckbox);
                itemDivider = view.findViewById(R.id.itemDivider);
            }

            /**
             * The text and the content description use the same newline-joined bank account
             * string; the description strings get the named placeholders "displayName" and
             * "bankAccountsList".
             */
            public void bind(MemberAccount memberAccount, Collection<String> bankAccounts, boolean isSelected, boolean isLast) {
                memberLabel.setText(memberAccount.displayName);
                memberLabel.setContentDescription(MfmApp.getString(R.string.featureAccountSelectorMemberAccountAccessibilityMessage, "displayName", memberAccount.displayName));
                String bankAccountsString = StringUtils.join(bankAccounts, '\n');
                bankAccountsLabel.setText(bankAccountsString);
                bankAccountsLabel.setContentDescription(MfmApp.getString(R.string.featureAccountSelectorBankAccountsAccessibilityMessage, "bankAccountsList", bankAccountsString));
                AndroidUtils.setVisible(selectedCheckbox, isSelected);
                AndroidUtils.setVisible(itemDivider, !isLast);
            }
        }
    }
}
