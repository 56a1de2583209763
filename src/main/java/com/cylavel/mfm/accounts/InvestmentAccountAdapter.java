/*
 * Shows investment accounts as list rows of a single view type. setAccounts replaces the adapter's
 * own copy and invalidates. The framework hooks then create a holder per row and bind the account
 * at its position. Each holder injects its own services. It fills in the name, the default and
 * secondary balances, accessibility descriptions, and today's performance with a trend arrow.
 * Tapping a row opens the investments home target from the feature settings.
 */
package com.cylavel.mfm.accounts;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.RecyclerAdapter;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.ObjectUtils;
import com.cylavel.mfm.FeatureSettingsRegistry2;
import com.cylavel.mfm.InternalFeature;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.accounts.json.BalanceType;
import com.cylavel.mfm.deep_linking.DeepLinkNavigator;
import com.cylavel.mfm.investments.json.InvestmentAccount;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.user_settings.json.FeatureSettings;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class InvestmentAccountAdapter extends RecyclerAdapter {

    /**
     * Adapter-owned list; setAccounts copies the caller's elements into it, so later edits to the
     * caller's list do not change the rows.
     */
    private final List<InvestmentAccount> accounts = new ArrayList<>();

    @Override
    protected ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    protected void onBindViewHolder(final ViewHolder holder, final int position) {
        bindHolder((InvestmentAccountHolder) holder, position);
    }

    public void setAccounts(final List<InvestmentAccount> data) {
        // Clearing first makes the list hold exactly the new data; a null argument would throw in
        // addAll after the old rows are already gone.
        accounts.clear();
        accounts.addAll(data);
        notifyInvalidated();
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    protected InvestmentAccountHolder createHolder(final ViewGroup parent, final int viewType) {
        return new InvestmentAccountHolder(ViewListeners.inflateStyledView(R.layout.list_item_account, parent, false), viewType);
    }

    protected void bindHolder(final InvestmentAccountHolder holder, final int position) {
        holder.bindData(accounts.get(position));
    }

    @Override
    public int getItemViewType(final int position) {
        // Every position reports the one investment type, which is also the only id listed by
        // getItemIds below.
        return InvestmentAccountHolder.TYPE_INVESTMENT;
    }

    @Override
    protected int[] getItemIds() {
        return new int[]{
                InvestmentAccountHolder.TYPE_INVESTMENT};
    }

    static class InvestmentAccountHolder extends ViewHolder {

        static final int TYPE_INVESTMENT = 5;

        @Inject SessionConfig iwsService;
        @Inject DeepLinkNavigator deepLinks;
        @Inject FeatureSettingsRegistry2 accountSettings;

        final TextView accountName;
        final TextView appendix;
        final TextView amount;
        final TextView additionalAmount;
        final TextView description;
        final View amountDivider;
        final TextView performance;
        final View itemDivider;
        {
            // An instance initializer runs before the constructor body, so the injected services
            // are set before any bindData call can use them.
            ResourceUtils.ServiceRegistry.injectMembers(this);
        }

        InvestmentAccountHolder(final View itemView, final int viewType) {
            super(itemView, viewType);
            accountName = itemView.findViewById(R.id.accountListItemAccount);
            appendix = itemView.findViewById(R.id.accountListItemAppendix);
            amount = itemView.findViewById(R.id.accountListItemAmount);
            additionalAmount = itemView.findViewById(R.id.accountListItemAdditionalAmount);
            description = itemView.findViewById(R.id.accountListItemAccountDescription);
            amountDivider = itemView.findViewById(R.id.amountDivider);
            performance = itemView.findViewById(R.id.accountListItemInvestmentPerformance);
            itemDivider = itemView.findViewById(R.id.itemDivider);
        }

        @Override
        public void bindData(final Object data) {
            final InvestmentAccount account = (InvestmentAccount) data;
            // The listener is set again on each bind. The handler ignores the account and opens
            // the same target for every row.
            ViewListeners.setOnClickListener(itemView, () -> onInvestmentsClick());


            accountName.setText(AndroidUtils.fromHtml(account.name));
            MfmUtils.setContentDescriptionWithValue(accountName, ResourceUtils.getString(R.string.descAccountName), AndroidUtils.fromHtml(account.name));
            // Investment rows never use the appendix or description views, so both are hidden on
            // every bind.
            AndroidUtils.setVisible(appendix, false);

            // True when the default balance is the available one. The secondary line and both
            // descriptions then take the opposite label. For example, a default of AVAILABLE
            // labels the secondary amount with the endpoint's current label.
            final boolean availOrCurrent = account.defaultBalanceType == BalanceType.AVAILABLE;

            // The colour is chosen from the raw default balance as a string, or from null when
            // there is no balance.
            amount.setTextColor(MfmUtils.getAmountColor(iwsService, ObjectUtils.toStringOrNull(account.getDefaultBalance())));
            CharSequence amountText = account.getDefaultBalanceFormatted();
            AndroidUtils.setTextOrHide(amount, amountText);

            CharSequence secondaryAmount = account.getSecondaryBalanceFormatted();
            AndroidUtils.setVisible(additionalAmount, StringUtils.isNotBlank(secondaryAmount));
            // The secondary line is filled only when the formatted value has non-whitespace text.
            // Its label is trimmed before being placed in the format next to the amount.
            if (StringUtils.isNotBlank(secondaryAmount)) {
                additionalAmount.setText(MfmApp.getString(R.string.additionalAmountFormat, "label", StringUtils.trim(availOrCurrent ? iwsService.endpoint.currentLabel : iwsService.endpoint.availableLabel), "amount", secondaryAmount));
            }

            // The divider shows when either formatted balance has text, so a row with no balances
            // shows no divider.
            AndroidUtils.setVisible(amountDivider, StringUtils.isNotBlank(account.getDefaultBalanceFormatted()) || StringUtils.isNotBlank(account.getSecondaryBalanceFormatted()));

            AndroidUtils.setVisible(itemDivider, false);

            MfmUtils.setContentDescriptionWithValue(amount, ResourceUtils.getString(availOrCurrent ? R.string.descAccountAvailableBalance : R.string.descAccountCurrentBalance), amountText);

            MfmUtils.setContentDescriptionWithValue(additionalAmount, ResourceUtils.getString(availOrCurrent ? R.string.descAccountCurrentBalance : R.string.descAccountAvailableBalance), secondaryAmount);

            AndroidUtils.setVisible(description, false);
            String todaysPerformance = account.getTodayPerformanceFormated();
            // An empty performance string passes null instead of building a label around an empty
            // value.
            AndroidUtils.setTextOrHide(performance, StringUtils.isEmpty(todaysPerformance) ? null : MfmApp.getString(R.string.investmentPerformance, com.google.common.collect.ImmutableMap.of("performance", todaysPerformance)));

            // Null means no trend, so the arrow is cleared and a recycled row does not keep its old
            // icon.
            if (account.isPositivePerformance() != null) {
                // True picks the up arrow and the positive colour; false picks the down arrow and
                // the negative colour.
                performance.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceUtils.getDrawable(account.isPositivePerformance() ? R.drawable.mask_performance_up : R.drawable.mask_performance_down), null);

                // Tinting comes after the drawable is set because it colours the drawables
                // currently on the view.
                AndroidUtils.tintCompoundDrawables(performance, ResourceUtils.getColor(account.isPositivePerformance() ? R.color.investmentAccountPerformancePositive : R.color.investmentAccountPerformanceNegative));
            } else {
                performance.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }

        private void onInvestmentsClick() {
            // Settings are read at click time, so the target follows the current investments
            // settings rather than those present when the row was bound.
            final FeatureSettings settings = accountSettings.getFeatureSettingsFor(InternalFeature.INVESTMENTS);
            deepLinks.navigateToUrl(settings.investmentsSettings.homeItemTarget);
        }
    }
}
