/*
 * RecyclerView adapter that renders quick balance rows: name, optional subtext, a colored balance
 * and, for investments, today's performance with an up or down arrow. The showMembers flag given
 * at construction decides the holder type. Member holders show the primary member name as subtext
 * when a second setting allows it. Basic holders format regular account names through
 * JavaScriptAccountFormatter and show no subtext. Rows are filled by clearAccounts followed by
 * addAccounts, which notifies the view.
 */
package com.cylavel.mfm.quick_balance;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.accounts.json.Account;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.investments.json.InvestmentAccount;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.JavaScriptAccountFormatter;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class QuickBalanceAdapter extends RecyclerView.Adapter<QuickBalanceAdapter.AccountViewHolder> {

    /**
     * Filled by the injectMembers call in the constructor; onCreateViewHolder reads
     * quickBalanceShowMemberNames from it.
     */
    @Inject
    SessionConfig iwsService;

    private final boolean showMembers;
    private final List<Account> accounts = new ArrayList<>();

    QuickBalanceAdapter(boolean showMembers) {
        this.showMembers = showMembers;
        // Injection runs here because the adapter is created with new rather than by the injector.
        ResourceUtils.ServiceRegistry.injectMembers(this);
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    /**
     * Does not notify the view; QuickBalanceActivity follows it with addAccounts, which does.
     */
    public void clearAccounts() {
        accounts.clear();
    }

    @Override
    public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ViewListeners.inflateStyledView(R.layout.quick_balance_item, parent, false);
        // Two flags apply: showMembers picks the holder class, and quickBalanceShowMemberNames
        // decides whether a member holder shows member names.
        return showMembers ?
                new MembersAccountViewHolder(view, iwsService.quickBalanceShowMemberNames.value) :
                new BasicAccountViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AccountViewHolder holder, int position) {
        final Account account = accounts.get(position);

        // The name comes from the holder, so its formatting depends on the holder type.
        final CharSequence name = holder.formatName(account);
        holder.nameView.setText(name);
        MfmUtils.setContentDescriptionWithValue(holder.nameView, ResourceUtils.getString(R.string.descAccountName), name);
        // The subtext view is hidden whenever the holder returns null, which basic holders always
        // do.
        AndroidUtils.setTextOrHide(holder.displayNameView, holder.formatSubtext(account));

        if (account instanceof InvestmentAccount) {
            InvestmentAccount investment = (InvestmentAccount)account;
            String performance = investment.getTodayPerformanceFormated();
            // An empty or null performance hides the view; otherwise the value is inserted into
            // the investmentPerformance template.
            AndroidUtils.setTextOrHide(holder.performanceView,
                    StringUtils.isEmpty(performance)?null:MfmApp.getString(R.string.investmentPerformance,
                            ImmutableMap.of("performance", performance))
                    );
            // A null performance direction clears the arrow, so a recycled view does not keep a
            // previous row's arrow.
            if (investment.isPositivePerformance() != null) {
                // Positive performance gets the up mask and the positive color; negative gets the
                // down mask and the negative color.
                int drawMask = investment.isPositivePerformance() ? R.drawable.mask_performance_up : R.drawable.mask_performance_down;
                holder.performanceView.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceUtils.getDrawable(drawMask), null);
                AndroidUtils.tintCompoundDrawables(
                        holder.performanceView,
                        ResourceUtils.getColor(investment.isPositivePerformance() ? R.color.investmentAccountPerformancePositive : R.color.investmentAccountPerformanceNegative));
            } else {
                holder.performanceView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        } else {
            // Non-investment rows hide the performance view, which a recycled investment row may
            // have shown.
            AndroidUtils.setVisible(holder.performanceView, false);
        }

        // The balance color is chosen from the default balance passed as a string, together with
        // the service config.
        holder.balanceView.setTextColor(MfmUtils.getAmountColor(MfmApp.getServiceConfig(), String.valueOf(account.getDefaultBalance())));

        AndroidUtils.setTextOrHide(holder.balanceView, account.getDefaultBalanceFormatted());
        MfmUtils.setContentDescriptionWithValue(holder.balanceView, ResourceUtils.getString(R.string.descAccountCurrentBalance), account.getDefaultBalanceFormatted());
        // The divider is hidden only on the last row; with 3 rows, positions 0 and 1 show it and
        // position 2 does not.
        AndroidUtils.setVisible(holder.dividerView, position < getItemCount() - 1);
    }

    public void addAccounts(Collection<Account> accounts) {
        // Appends to the existing rows, then refreshes the whole list.
        this.accounts.addAll(accounts);
        notifyDataSetChanged();
    }

    /**
     * Base holder that looks up the row views once and formats the name from quickBalanceName as
     * HTML; subclasses supply the subtext.
     */
    abstract static class AccountViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView displayNameView;
        final TextView performanceView;
        final TextView balanceView;
        final View dividerView;

        AccountViewHolder(View root) {
            super(root);

            nameView = (TextView) root.findViewById(R.id.quick_balance_account_name);
            displayNameView = (TextView) root.findViewById(R.id.displayNameText);
            performanceView = (TextView) root.findViewById(R.id.quickBalanceInvestmentPerformance);
            balanceView = (TextView) root.findViewById(R.id.quick_balance_available_value);
            dividerView = root.findViewById(R.id.divider);

        }

        CharSequence formatName(Account account) {
            return AndroidUtils.fromHtml(account.quickBalanceName);
        }

        abstract CharSequence formatSubtext(Account account);
    }

    /**
     * Shows the primary member name as subtext only when its showMembers flag, taken from
     * quickBalanceShowMemberNames, is true.
     */
    static class MembersAccountViewHolder extends AccountViewHolder {
        private final boolean showMembers;

        MembersAccountViewHolder(View root, boolean showMembers) {
            super(root);
            this.showMembers = showMembers;
        }

        @Override
        CharSequence formatSubtext(Account account) {
            return showMembers ? MfmUtils.getPrimaryMemberName(account.members) : null;
        }
    }

    /**
     * Used when members are not shown: investments keep the HTML name, other accounts get the
     * formatted status text, and there is never a subtext.
     */
    static class BasicAccountViewHolder extends AccountViewHolder {

        BasicAccountViewHolder(View root) {
            super(root);
        }

        @Override
        CharSequence formatName(Account account) {
            if (account instanceof InvestmentAccount)
                return super.formatName(account);
            return JavaScriptAccountFormatter.formatStatus(account);
        }

        @Override
        CharSequence formatSubtext(Account account) {
            return null;
        }
    }

}
