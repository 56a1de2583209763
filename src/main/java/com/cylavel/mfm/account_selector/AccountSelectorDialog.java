/*
 * Builds a dialog that lists the member accounts in a RecyclerView and checks the row of the
 * current member. A tap on another account fires and clears the callbacks list held on
 * AccountSelectorActivity. It then writes the chosen number into the auth session state, disables
 * that state, records the top activity's region as the pending request and completes sign-in
 * through LoginFlow, all between authService.enter() and exit(). A tap on the current member does
 * nothing.
 */
package com.cylavel.mfm.account_selector;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ViewScope;
import com.cylavel.common.android.context.ActivityBackstack;
import com.cylavel.mfm.AccountsStore;
import com.cylavel.mfm.MemberCredentials;
import com.cylavel.mfm.RootActivity;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.auth.AgreementUpdater;
import com.cylavel.mfm.auth.AuthSessionState;
import com.cylavel.mfm.auth.json.MemberAccount;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.login.LoginFlow;
import com.cylavel.mfm.ui.ClickableViewHolder;
import com.cylavel.mfm.ui.EmptyView;
import com.cylavel.mfm.ui.HeaderFooterAdapter;
import com.cylavel.mfm.ui.ItemSource;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import javax.inject.Inject;
import javax.inject.Provider;

public class AccountSelectorDialog extends DialogBuilder {

    @Inject
    private AccountsStore accountRepository;
    /**
     * memberId holds the current member's number; it marks the checked row and stops that member
     * from being selected again.
     */
    @Inject
    private MemberCredentials accountsLoader;
    @Inject
    private AgreementUpdater authService;
    @Inject
    private Provider<AuthSessionState> authSessionProvider;
    @Inject
    private Provider<LoginFlow> loginProvider;

    @Inject
    private AccountSelectorDialog() {
        setTag(UiRegionRegistry.cardhubRegion.name);
        setTitleRes(R.string.accountSelectorDialogTitle);
        setTitleAppearance(R.style.Body1_TextPrimaryOnBackground);
        setKeepOpen();
        setCancelableOnTouchOutside();
        setNoContentPadding();
    }

    @Override
    protected void addMessageView(ViewGroup holder) {
        // Attached to holder at once (last argument true), so the findViewById on holder below
        // finds the list.
        ViewListeners.inflateStyledView(R.layout.account_selector_dialog, holder, true);
        final RecyclerView accountsList = holder.findViewById(R.id.accountSelector_accountsList);
        accountsList.setHasFixedSize(true);
        // The activity may be null here; the current member id goes to the adapter so it can check
        // that row.
        final AccountSelectorAdapter adapter = new AccountSelectorAdapter(AndroidUtils.getActivityOrNull(holder), accountsLoader.memberId);
        adapter.addItems(accountRepository.accounts);
        ViewListeners.setAdapter(accountsList, adapter, (EmptyView) null);
        // The clicked position is read from ViewScope.getValueE() inside onAccountClicked.
        ViewListeners.setOnItemClickListener(accountsList, () -> onAccountClicked(accountsList));
    }

    private void onAccountClicked(RecyclerView recyclerView) {
        final MemberAccount memberAccount = ((ItemSource<MemberAccount>) recyclerView.getAdapter()).getItem(ViewScope.getValueE());
        // A position with no account, which yields null, is ignored.
        if(memberAccount == null) {
            return;
        }
        selectAccount(memberAccount.number);
    }

    /**
     * memberNumber must be non-null, since equals is called on it; choosing the current member
     * returns before any callback fires or the session changes.
     */
    void selectAccount(String memberNumber) {
        if(memberNumber.equals(accountsLoader.memberId)) {
            return;
        }
        // Listeners are fired and cleared before the session switch, as on
        // AccountSelectorActivity's refresh-token path.
        for(AccountSelectorActivity.AccountSelectionCallback callback : AccountSelectorActivity.callbacks) {
            callback.onSelected();
        }
        AccountSelectorActivity.callbacks.clear();
        // The session edits and completeSignIn run inside this enter/exit pair.
        authService.enter();
        final AuthSessionState authSessionState = authSessionProvider.get();
        authSessionState.session = memberNumber;
        authSessionState.enabled = false;
        // The pending request is set only when the top activity is an MfmActivity; otherwise the
        // field keeps its previous value.
        final Activity activity = ActivityBackstack.getTopRecord().getActivity();
        if(activity instanceof MfmActivity) {
            authSessionState.pendingRequest = ((MfmActivity) activity).getRegionCompat();
        }
        loginProvider.get().completeSignIn();
        authService.exit();
    }

    @Override
    protected void onShow() {
        RootActivity.restartApp();
    }

    /**
     * Marks a row as checked when its number equals the current member's, and hides the divider at
     * the last position.
     */
    static class AccountSelectorAdapter extends HeaderFooterAdapter<MemberAccount> {

        private final String accountNumber;

        AccountSelectorAdapter(Context context, String accountNumber) {
            super(context);
            this.accountNumber = accountNumber;
        }

        @Override
        public MdsAccountViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new MdsAccountViewHolder(ViewListeners.inflateStyledView(R.layout.list_item_account_selector_mds, parent, false));
        }

        @Override
        public void onBindViewHolder(ClickableViewHolder viewHolder, int position) {
            // With getItemCount() of 3, position 2 counts as last and has its divider hidden,
            // while positions 0 and 1 show one.
            MemberAccount memberAccount = getItem(position);
            ((MdsAccountViewHolder) viewHolder).bind(memberAccount,
                                                     memberAccount.number.equals(accountNumber),
                                                     position==getItemCount() - 1);
        }

        static class MdsAccountViewHolder extends ClickableViewHolder {
            final TextView memberLabel, bankAccountsLabel;
            final View selectedCheckbox;
            final View itemDivider;

            public MdsAccountViewHolder(View view) {
                super(view);
                memberLabel = view.findViewById(R.id.memberAccountLabel);
                bankAccountsLabel = view.findViewById(R.id.bankAccountsLabel);
                selectedCheckbox = view.findViewById(R.id.accountSelector_selectedCheckbox);
                itemDivider = view.findViewById(R.id.itemDivider);
            }

            void bind(MemberAccount memberAccount, boolean isSelected, boolean isLast) {
                // Dialog rows show displayName, while AccountSelectorActivity's rows show
                // maskedNumber; the bank accounts appear one per line.
                memberLabel.setText(memberAccount.displayName);
                bankAccountsLabel.setText(StringUtils.join(memberAccount.accounts, '\n'));
                AndroidUtils.setVisible(selectedCheckbox, isSelected);
                AndroidUtils.setVisible(itemDivider, !isLast);
            }
        }
    }
}
