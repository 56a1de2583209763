/*
 * Fills the transfer screen from TransferAccounts. loadAccounts wires the dropdowns and starts the
 * load once, and updateAccounts shows loading, an error or the loaded lists. performTransfer packs
 * the entered values into AccountDetails for the confirm screen. TransferAccounts holds the loader
 * and the two lists that updateAccounts reads.
 */
package com.cylavel.mfm.accounts;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceLoader;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.android.context.RecordScoped;
import com.cylavel.mfm.Screen.ParamKeys;
import com.cylavel.mfm.accounts.json.Account;
import com.cylavel.mfm.accounts.json.AccountType;
import com.cylavel.ofxclmobile.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Transfer entry for the TransferService accounts API: source and destination accounts come from
 * its account lists, and the destination list ends with the "another share/loan/member" entries
 * when transfer options are on. The entry goes to TransferConfirmActivity2 as AccountDetails.
 */
public class TransferActivity2 extends TransferActivity<Account, Object> {

    @Inject
    private TransferAccounts transferAccounts;

    @Override
    void loadAccounts() {
        // This flow never shows the other-amount field.
        AndroidUtils.setVisible(otherAmountInput, false);
        fromDropdown.setAdjusterClass(AccountDropdownAdapter.class);
        toDropdown.setAdjusterClass(AccountDropdownAdapter.class);
        fromDropdown.setOnSelectionChangedListener(this::updateRegDCount);
        toDropdown.setOnSelectionChangedListener(this::updateSecondaryFields);
        // Done only on first create, so a recreated screen neither resets the amount from the
        // extra nor asks the loader again.
        if (isFirstCreate()) {
            String amount = (String) getExtra(ParamKeys.amount);
            if (amount != null) {
                amountInput.setText(amount);
            }
            transferAccounts.loader.getOrLoad();
        }
    }

    @Override
    void updateAccounts() {
        // While a load is pending, both dropdowns show loading and nothing else changes.
        boolean loading = transferAccounts.loader.hasPending();
        fromDropdown.setLoading(loading);
        toDropdown.setLoading(loading);
        if (loading) {
            return;
        }
        // A failed load sets the same error on both dropdowns and leaves their items as they were.
        if (transferAccounts.loader.getLastError() != null) {
            fromDropdown.setError(ResourceUtils.getText(R.string.transferLoadError));
            toDropdown.setError(ResourceUtils.getText(R.string.transferLoadError));
            return;
        }
        fromDropdown.setItems(transferAccounts.sources);
        // A copy, so appending the three labels leaves transferAccounts.destinations unchanged for
        // later calls and for the lookup below.
        List<Object> destinations = new ArrayList<>(transferAccounts.destinations);
        if (settingsProvider.transferConfig.options.enabled) {
            destinations.add(anotherShareLabel);
            destinations.add(anotherLoanLabel);
            destinations.add(anotherMemberLabel);
        }
        toDropdown.setItems(destinations);
        // Preselects from the extras only once, while no source is chosen yet; the destination is
        // looked up among accounts only, never among the labels.
        if (isFirstCreate() && fromDropdown.getSelectedItem() == null) {
            fromDropdown.setSelectedItem(findAccountById(transferAccounts.sources, (String) getExtra(ParamKeys.sourceAccountId)));
            toDropdown.setSelectedItem(findAccountById(transferAccounts.destinations, (String) getExtra(ParamKeys.destinationAccountId)));
        }
    }

    @Override
    boolean isAmountValid() {
        BigDecimal amount = amountInput.getAmount();
        // Null, zero or negative is invalid: 0.00 has signum 0 and shows msgInvalidAmount, while
        // 0.01 passes and clears the error.
        boolean valid = amount != null && amount.signum() > 0;
        amountInput.setError(valid ? null : ResourceUtils.getText(R.string.msgInvalidAmount));
        amountInput.setErrorEnabled(!valid);
        return valid;
    }

    @Override
    void performTransfer() {
        Object target = toDropdown.getSelectedItem();
        String memo = memoInput.getEditableText().toString();
        // Expects a valid amount, since toPlainString on a null amount would throw; toPlainString
        // writes 1E+3 as "1000". The label is labelLoanId only when anotherLoanLabel is the
        // target, and every other choice, accounts included, gets labelShareId. A radio group with
        // nothing checked counts as savings.
        AccountDetails details = new AccountDetails.DetailsBuilder()
                .setAccount(fromDropdown.getSelectedItem())
                .setTag(target)
                .setSubtitle(amountInput.getAmount().toPlainString())
                .setNote(memo.isEmpty() ? null : memo)
                .setLabel(ResourceUtils.getText(anotherLoanLabel.equals(target) ? R.string.labelLoanId : R.string.labelShareId))
                .setCode(textOrNull(shareOrLoanIdInput))
                .setSubtype(textOrNull(accountNumberInput))
                .setSubtitle2(textOrNull(recipientNameInput))
                .setAccountType(savingsCheckingGroup.getCheckedRadioButtonId() == R.id.checkingRadio
                        ? AccountType.CHECKING : AccountType.SAVINGS)
                .buildDetails();
        ActivityLauncher.create()
                .withNamedExtra(activityKey, details)
                .launchForDefaultResultTo(TransferConfirmActivity2.class);
    }

    private static String textOrNull(com.cylavel.mfm.ui.FloatingLabelTextInput input) {
        // Hidden inputs give null, so text left in a field the destination choice hid is not sent;
        // blank or whitespace-only text also gives null.
        if (!AndroidUtils.isVisible(input)) {
            return null;
        }
        String text = input.getEditableText().toString().trim();
        return text.isEmpty() ? null : text;
    }

    /**
     * Source and destination accounts of the transfer service, matched to the member's visible
     * accounts by id.
     */
    @RecordScoped
    static class TransferAccounts {
        @Inject
        TransferService2 transferService;
        @Inject
        AccountsService accountsService;
        final List<Account> sources = new ArrayList<>();
        final List<Account> destinations = new ArrayList<>();

        final ResourceLoader loader = new ResourceLoader() {
            TransferService2.AccountsResponse response;

            @Override
            protected void onLoadBody() {
                // Keeps the raw response for the next step, which builds the lists from it.
                response = transferService.fetchAccounts();
            }

            @Override
            protected void onLoadAsyncBody() {
                // Clears first, so a reload replaces the lists instead of appending to them.
                sources.clear();
                destinations.clear();
                addAccounts(response.srcAccounts, sources);
                addAccounts(response.dstAccounts, destinations);
            }
        };

        private void addAccounts(List<MwAccountInfo> infos, List<Account> to) {
            // A missing list adds nothing. Each id is looked up in AccountsService and skipped
            // when unknown or hidden, and the response order is kept.
            if (infos == null) {
                return;
            }
            for (MwAccountInfo info : infos) {
                Account account = accountsService.getAccount(info.id);
                if (account != null && !account.isHidden) {
                    to.add(account);
                }
            }
        }
    }
}
