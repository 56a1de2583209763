/*
 * Account selector for card controls: after the base selector setup it sets the cards title and
 * the label shown when a member has no cards, then loads accounts for the CARD_CONTROLS feature.
 * getRegion2 points it at the card controls tabs region.
 */
package com.cylavel.mfm.card_controls;

import android.widget.TextView;

import com.cylavel.mfm.InternalFeature;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.account_selector.FeatureAccountSelectorActivity;
import com.cylavel.ofxclmobile.R;

import roboguice.inject.InjectView;

public class CardControlsAccountSelectorActivity extends FeatureAccountSelectorActivity {
    @InjectView(R.id.memberListLabel)
    private TextView memberListLabel;

    public CardControlsAccountSelectorActivity() {
        super(UiRegionRegistry.cardControlsAccountSelectorRegion);
    }

    @Override
    protected void updateVisibility() {
        super.updateVisibility();

        setTitle(R.string.cardControlsCardsTitle);
        memberListLabel.setText(R.string.cardControlsAccountSeletorCurrentMemberHasNoCardsLabel);

        loadAccounts(InternalFeature.CARD_CONTROLS);
    }

    @Override
    protected UiRegion getRegion2() {
        return UiRegionRegistry.cardControlsTabsRegion;
    }
}
