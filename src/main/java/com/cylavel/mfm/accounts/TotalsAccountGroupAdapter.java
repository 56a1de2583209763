/*
 * Lists account groups from AccountsService: one row per group, followed by a summary row with the
 * overall total. Positions 0 to n-1 map directly to groups.get(position), and position n is the
 * summary. With three groups there are four rows, and position 3 is the summary. Each group row
 * hosts an AccountListAdapter built by AccountGroupItemFactory, which is refilled with that
 * group's accounts on every bind. setActive(false) hides everything by reporting zero rows.
 */
package com.cylavel.mfm.accounts;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.RecyclerAdapter;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.accounts.json.Group;
import com.cylavel.mfm.how_it_works.HowItWorksActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

public class TotalsAccountGroupAdapter extends RecyclerAdapter<RecyclerAdapter.ViewHolder> {

    private static final int GROUP_VIEW_TYPE = 0;
    private static final int SUMMARY_VIEW_TYPE = 1;

    @Inject
    private AccountsService accountStore;
    @Inject
    private AccountGroupItemFactory groupViewFactory;
    private boolean active = true;

    TotalsAccountGroupAdapter() {
        // The adapter is built with new, so its @Inject fields are filled here. getItemCount reads
        // accountStore and needs this step done first.
        ResourceUtils.injector.injectMembers(this);
    }

    @Override
    public int getItemCount() {
        // One extra row holds the summary total, but only when at least one group exists. With no
        // groups, or while the totals view is not the active one, the list is empty.
        return !active || accountStore.groups.size() == 0 ? 0 : accountStore.groups.size() + 1;
    }

    void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public int getItemViewType(int position) {
        return position == getItemCount() - 1 ? SUMMARY_VIEW_TYPE : GROUP_VIEW_TYPE;
    }

    @Override
    protected int[] getItemIds() {
        return new int[]{GROUP_VIEW_TYPE, SUMMARY_VIEW_TYPE};
    }

    @Override
    protected ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The summary holder uses a fixed layout, while group holders take both their layout and
        // their nested list from the factory.
        if (viewType == SUMMARY_VIEW_TYPE) {
            return new SummaryViewHolder();
        }
        return new GroupViewHolder(groupViewFactory);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, final int position) {
        switch (holder.viewType) {
            case GROUP_VIEW_TYPE:
                bindGroup((GroupViewHolder) holder, accountStore.groups.get(position));
                break;
            case SUMMARY_VIEW_TYPE:
                bindSummary(((SummaryViewHolder) holder));
                break;
        }
    }

    private void bindSummary(SummaryViewHolder holder) {
        // toPlainString avoids exponent notation before currency formatting, so a total held as
        // 1.5E+3 is formatted from "1500". bindGroup does the same for each group total.
        holder.summaryTotalText.setText(MfmApp.getString(R.string.totalsAccountGroupTotalLabel, "amount", MfmUtils.formatGroupedCurrency(accountStore.getTotal().toPlainString())));
        MfmUtils.setContentDescriptionFromText(holder.summaryTotalText);
    }

    private void bindGroup(GroupViewHolder holder, Group g) {
        holder.nameText.setText(g.name);
        holder.groupTotalText.setText(MfmApp.getString(R.string.totalsAccountGroupTotalLabel, "amount", MfmUtils.formatGroupedCurrency(g.total.toPlainString())));
        MfmUtils.setContentDescriptionFromText(holder.groupTotalText);

        // Holders are reused for different groups, so the nested list is replaced and notified on
        // each bind instead of keeping the previous group's accounts.
        holder.groupListAdapter.setAccounts(accountStore.getAccountsInGroup(g.id));
        holder.groupListAdapter.notifyDataChanged();
    }

    private static class SummaryViewHolder extends ViewHolder {
        final TextView summaryTotalText;

        SummaryViewHolder() {
            super(ViewListeners.inflateStyledView(R.layout.list_item_totals_account_summary, null), SUMMARY_VIEW_TYPE);
            this.summaryTotalText = (TextView) itemView.findViewById(R.id.summaryTotalTextView);
            final ImageView hiwImageView = (ImageView) itemView.findViewById(R.id.hiwImageView);
            // The help icon is tagged from HowItWorksActivity.hasHelpFor for the "ACCOUNTS_TOTALS"
            // topic, and a tap opens help for that same topic.
            AndroidUtils.setTag(hiwImageView, HowItWorksActivity.hasHelpFor("ACCOUNTS_TOTALS", null));
            ViewListeners.setOnClickListener(hiwImageView, () -> openHowItWorks());
        }

        private static void openHowItWorks() {
            HowItWorksActivity.showHelpForAny("ACCOUNTS_TOTALS", null);
        }
    }

    /**
     * A group row has a name, a group total, and a LinearLayout whose contents are driven by the
     * AccountListAdapter the factory creates for it.
     */
    static class GroupViewHolder extends ViewHolder {
        final TextView nameText;
        final TextView groupTotalText;
        final LinearLayout groupsContainer;
        final AccountListAdapter groupListAdapter;

        GroupViewHolder(AccountGroupItemFactory groupViewFactory) {
            super(ViewListeners.inflateStyledView(groupViewFactory.getLayoutId(), null), GROUP_VIEW_TYPE);
            this.nameText = (TextView) itemView.findViewById(R.id.groupNameTextView);
            this.groupTotalText = (TextView) itemView.findViewById(R.id.groupTotalTextView);
            this.groupsContainer = (LinearLayout) itemView.findViewById(R.id.totalsAccountGroups);
            groupListAdapter = groupViewFactory.createItem(groupsContainer);
        }
    }
}
