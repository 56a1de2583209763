/*
 * Account picker for mobile check deposit that reuses the generic feature account selector, bound
 * to the deposit selector region. On each visibility update it sets the deposit title and the
 * label shown when the member has no accounts, then loads accounts for InternalFeature.RDC.
 */
package com.cylavel.mfm.rdc;

import android.widget.TextView;

import com.cylavel.mfm.InternalFeature;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.account_selector.FeatureAccountSelectorActivity;
import com.cylavel.ofxclmobile.R;

import roboguice.inject.InjectView;

public class RdcAccountSelectorActivity extends FeatureAccountSelectorActivity {
    public RdcAccountSelectorActivity(){
        super(UiRegionRegistry.rdcAccountSelectorRegion);
    }

    @InjectView(R.id.memberListLabel)
    private TextView emptyMemberLabel;

    @Override
    protected void updateVisibility() {
        super.updateVisibility();
        setTitle(R.string.titleMobileDeposit);
        emptyMemberLabel.setText(R.string.rdcAccountSeletorCurrentMemberHasNoAccountsLabel);
        loadAccounts(InternalFeature.RDC);
    }
    /**
     * The second region reported to the base selector is the deposit tabs region rather than the
     * selector region.
     */
    @Override
    protected UiRegion getRegion2() {
        return UiRegionRegistry.rdcTabsRegion;
    }
}
