/*
 * List adapter for the quick balance settings screen, where each row has a checkbox that adds an
 * account to the stored selection or removes it. Rows are the base adapter's regular accounts,
 * followed either by the investment accounts or, while showAllAccounts is set, by one loader row
 * that stands for a null account and shows only a progress bar. Toggling a checkbox writes the id
 * to the account set or the investment set of AppSettingsStore, by account type, then refreshes
 * cached data and widgets and sends an analytics event.
 */
package com.cylavel.mfm.quick_balance;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.mfm.AppSettingsStore;
import com.cylavel.mfm.AppState;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.accounts.json.Account;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.investments.json.InvestmentAccount;
import com.cylavel.mfm.ui.BaseListAdapter;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.JavaScriptAccountFormatter;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.mfm.widget.WidgetRefresher;
import com.cylavel.ofxclmobile.R;

import java.util.ArrayList;
import java.util.List;

public class QuickBalanceConfigAdapter extends BaseListAdapter {

    private final AppSettingsStore selectionStore;
    private final boolean simpleRows;
    private final List<InvestmentAccount> investmentAccounts = new ArrayList<>();
    /**
     * When true the investment rows are left out and one loader row is appended instead.
     */
    private boolean showAllAccounts;

    @Override
    protected void bindItem(Object holder, View view, Object item) {
        // item is null for the loader row; bindHolder treats null as the loader.
        bindHolder((ConfigViewHolder) holder, view, (Account) item);
    }

    @Override
    protected Object createViewHolder(View view) {
        return createHolder(view);
    }

    @Override
    public Object getItem(int position) {
        return getAccount(position);
    }

    public QuickBalanceConfigAdapter(AppSettingsStore selectionStore, boolean simpleRows) {
        super(null, R.layout.quick_balance_cfg_item);
        this.selectionStore = selectionStore;
        this.simpleRows = simpleRows;
    }

    /**
     * The adapter keeps its own copy, so later changes to the passed list are not seen.
     */
    public void setInvestmentAccounts(List<InvestmentAccount> investmentAccounts) {
        this.investmentAccounts.clear();
        this.investmentAccounts.addAll(investmentAccounts);
    }

    public void setShowAllAccounts(boolean showAllAccounts) {
        this.showAllAccounts = showAllAccounts;
    }

    @Override
    public int getCount() {
        // Example: 3 accounts and 2 investments give 5 rows, or 4 rows while showAllAccounts is
        // true.
        return super.getCount() + (showAllAccounts ? 1 : investmentAccounts.size());
    }

    /**
     * Positions below items.size() map to accounts. Past that, the loader row yields null;
     * otherwise the result is the investment at position minus items.size(), so with 3 accounts
     * position 4 is investment 1.
     */
    public Account getAccount(int position) {
        if (position < items.size())
            return (Account) super.getItem(position);

        if (showAllAccounts)
            return null;

        return investmentAccounts.get(position - items.size());
    }

    protected ConfigViewHolder createHolder(View view) {
        // simpleRows selects the base holder; otherwise non-investment names and subtexts come
        // from JavaScriptAccountFormatter.
        final ConfigViewHolder holder = simpleRows ? new ConfigViewHolder(view) : new ConfigAccountViewHolder(view);

        // Name and subtext are kept out of accessibility because the checkbox content description
        // set in bindHolder already reads both.
        ViewCompat.setImportantForAccessibility(holder.nameView, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
        ViewCompat.setImportantForAccessibility(holder.subtextView, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
        return holder;
    }

    protected void bindHolder(ConfigViewHolder holder, View row, final Account account) {
        // A null account is the loader row from getAccount.
        final boolean isLoader = account == null;

        AndroidUtils.setVisible(holder.progressBar, isLoader);
        AndroidUtils.setVisible(holder.checkBox,    !isLoader);
        AndroidUtils.setVisible(holder.nameView,    !isLoader);

        if (isLoader) {
            // Loader rows stop here, so they get no checked state and no listener.
            AndroidUtils.setVisible(holder.subtextView, false);
            return;
        }

        // A row is checked if its id is in either the account selection or the investment
        // selection.
        ViewListeners.setCheckedSilently(holder.checkBox, selectionStore.isQuickBalanceAccountSelected(account.id) || selectionStore.isQuickBalanceInvestmentSelected(account.id));

        holder.nameView.setText(holder.formatName(account));

        // The listener is rebound on each bind so a recycled row toggles the account it now shows.
        ViewListeners.setOnCheckedChangeListener(holder.checkBox, () -> toggleAccount(holder, account));

        AndroidUtils.setTextOrHide(holder.subtextView, holder.formatSubtext(account));

        // Built after the name and subtext are set, so it reads their current text.
        MfmUtils.setContentDescriptionText(
                holder.checkBox,
                MfmApp.getString(
                        R.string.accessibilityQuickBalanceAccountDesc,
                        "accountName", holder.nameView.getText(),
                        "details", holder.subtextView.getText()
                )
        );
    }

    private void toggleAccount(ConfigViewHolder holder, Account account) {
        // Reads the checkbox state after the change. Investments and regular accounts go to
        // separate id sets, matching the two sets QuickBalanceActivity reads.
        if (holder.checkBox.isChecked()) {
            if (account instanceof InvestmentAccount) {
                selectionStore.addQuickBalanceInvestment(account.id);
            } else {
                selectionStore.addQuickBalanceAccount(account.id);
            }
        } else {
            if (account instanceof InvestmentAccount) {
                selectionStore.removeQuickBalanceInvestment(account.id);
            } else {
                selectionStore.removeQuickBalanceAccount(account.id);
            }
        }

        // Cached data and widgets are refreshed after every toggle so they follow the new
        // selection.
        AppState.cacheRefresher.refresh();
        WidgetRefresher.syncWidgetState();
        ViewAnalytics.sendEvent(new AnalyticsMetaEvent(EventType.EVENT_TYPE).put(AnalyticsMetaField.ACTION, "QB_ACCOUNT_SELECTION").put(AnalyticsMetaField.RESULT_KEY, holder.checkBox.isChecked() ? "QB_SELECTED" : "QB_DESELECTED"));
    }

    /**
     * Base holder: the name comes from selectionName, and the subtext from quickBalanceName only
     * when isQuickBalanceNameOnSettings is set.
     */
    static class ConfigViewHolder {
        final CheckBox checkBox;
        final TextView nameView;
        final TextView subtextView;
        final View progressBar;

        ConfigViewHolder(View view) {
            checkBox = (CheckBox) view.findViewById(R.id.quick_balance_checkbox);
            nameView = (TextView) view.findViewById(R.id.quick_balance_account_name);
            subtextView = (TextView) view.findViewById(R.id.quick_balance_account_subtext);
            progressBar = view.findViewById(R.id.quick_balance_progress_bar);
        }

        CharSequence formatName(Account account) {
            return AndroidUtils.fromHtml(account.selectionName);
        }

        CharSequence formatSubtext(Account account) {
            return account.isQuickBalanceNameOnSettings ? AndroidUtils.fromHtml(account.quickBalanceName) : null;
        }
    }

    /**
     * Used when simpleRows is false: investments show selectionName with quickBalanceName as
     * subtext, other accounts a formatted title and status.
     */
    static class ConfigAccountViewHolder extends ConfigViewHolder {
        ConfigAccountViewHolder(View view) {
            super(view);
        }

        @Override
        CharSequence formatName(Account account) {
            return account instanceof InvestmentAccount ? super.formatName(account) : JavaScriptAccountFormatter.formatTitle(account);
        }

        @Override
        CharSequence formatSubtext(Account account) {
            return account instanceof InvestmentAccount ? AndroidUtils.fromHtml(account.quickBalanceName) : JavaScriptAccountFormatter.formatStatus(account);
        }
    }

}
