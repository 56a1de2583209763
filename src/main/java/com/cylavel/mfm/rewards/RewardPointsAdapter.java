/*
 * Shows at most one reward-points card in a recycler list. The card appears once setBalance has
 * given a non-null balance. It shows the formatted points and an accessibility description. When
 * rewards settings exist, a tap opens their home target through the deep-link navigator. Injected
 * fields are filled in the constructor, so they are ready before any binding.
 */
package com.cylavel.mfm.rewards;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.cylavel.common.android.RecyclerAdapter;
import com.cylavel.common.android.ServiceRegistry;
import com.cylavel.mfm.FeatureSettingsRegistry2;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.deep_linking.DeepLinkNavigator;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.user_settings.json.RewardsSettings;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

public class RewardPointsAdapter extends RecyclerAdapter<RewardPointsAdapter.RewardPointsViewHolder> {
    /**
     * The single view type and item id this adapter uses; onCreateViewHolder rejects any other
     * type.
     */
    static final int REWARD_POINTS_ITEM_TYPE = 3;

    @Inject
    private FeatureSettingsRegistry2 appSettings;
    @Inject
    private DeepLinkNavigator deepLinkHandler;
    private RewardsBalance balance;

    public RewardPointsAdapter() {
        // Fills the @Inject fields here; without this, appSettings and deepLinkHandler stay null.
        ServiceRegistry.injector.injectMembers(this);
    }

    @Override
    public final int getItemCount() {
        // Zero items until setBalance supplies a non-null balance, so bind never sees a null
        // balance.
        return hasBalance() ? 1 : 0;
    }

    @Override
    protected RewardPointsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Preconditions.checkArgument(viewType == REWARD_POINTS_ITEM_TYPE, "This class supports only REWARD_POINTS_ITEM_TYPE item type");
        return new RewardPointsViewHolder(ViewListeners.inflateStyledView(R.layout.reward_points_card, parent, false), viewType);
    }

    @Override
    protected void onBindViewHolder(RewardPointsViewHolder holder, int position) {
        holder.amountText.setText(balance.formattedPoints);
        // Puts the same formatted points into the accessibility string under the availablePoints
        // key, so screen readers hear the amount that is shown.
        holder.itemView.setContentDescription(MfmApp.getString(R.string.loyaltyRewardPointsCardAccessibilityText, "availablePoints", balance.formattedPoints));

        RewardsSettings settings = appSettings.getRewardsSettings();
        // Without rewards settings this bind attaches no click listener.
        if (settings != null) {
            ViewListeners.setOnClickListener(holder.itemView, () -> openHomeTarget(settings));
        }
    }

    private void openHomeTarget(RewardsSettings settings) {
        deepLinkHandler.navigateToUrl(settings.homeItemTarget);
    }

    /**
     * Only stores the value and does not notify the list; passing null hides the card again
     * through getItemCount.
     */
    public void setBalance(RewardsBalance balance) {
        this.balance = balance;
    }

    public boolean hasBalance() {
        return balance != null;
    }

    @Override
    public int getItemViewType(int position) {
        return REWARD_POINTS_ITEM_TYPE;
    }

    @Override
    protected int[] getItemIds() {
        return new int[]{REWARD_POINTS_ITEM_TYPE};
    }

    static class RewardPointsViewHolder extends ViewHolder {
        final TextView amountText;

        RewardPointsViewHolder(View view, int viewType) {
            super(view, viewType);
            this.amountText = (TextView) view.findViewById(R.id.rewardPointsCardAmountText);
        }
    }
}
