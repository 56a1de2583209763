/*
 * Reuses DisputingChargeActivity's behaviour for the affidavit step, changing only the UI region
 * given to the superclass and, in setupLayout, the layout and title shown.
 */
package com.cylavel.mfm.claims_center.draft_wizard;

import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.ofxclmobile.R;

public class AffidavitProcessActivity extends DisputingChargeActivity {

    public AffidavitProcessActivity() {
        super(UiRegionRegistry.affidavitRegion);
    }

    @Override
    protected void setupLayout() {
        setContentView(R.layout.claims_center_affidavitprocess);
        setTitle(R.string.claimsCenterAffidavitProcessTitle);
    }
}
