/*
 * Shows a static wizard step that offers only Cancel, which opens CancelWizardDialog, and
 * Continue, which replaces this screen with AddTransactionsActivity. Back returns to
 * SelectClaimReasonActivity with KEY_HAS_DRAFT set to true.
 */
package com.cylavel.mfm.claims_center.draft_wizard;

import android.os.Bundle;
import android.widget.Button;

import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import roboguice.inject.InjectView;

public class DisputingChargeActivity extends MfmActivity {

    @InjectView(R.id.cancelClaimButton)
    private Button cancelClaimButton;
    @InjectView(R.id.continueClaimButton)
    private Button continueClaimButton;

    public DisputingChargeActivity() {
        this(UiRegionRegistry.disputingChargeRegion);
    }

    /**
     * Lets a subclass reuse the same buttons and navigation under its own UI region.
     */
    protected DisputingChargeActivity(UiRegion regionScope) {
        super(regionScope, new Options());
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        setupLayout();
        ViewListeners.setOnClickListener(cancelClaimButton, new Runnable() {
            @Override
            public void run() {
                new CancelWizardDialog().show();
            }
        });
        ViewListeners.setOnClickListener(continueClaimButton, new Runnable() {
            @Override
            public void run() {
                ActivityLauncher.startAndFinish(AddTransactionsActivity.class);
            }
        });
    }

    @Override
    protected void navigateBack() {
        // Finishes this step as it launches the reason screen for a result, with a transition.
        ActivityLauncher.create().withNamedExtra(SelectClaimReasonActivity.KEY_HAS_DRAFT, true).withTransition().launchForResultAndFinishTo(SelectClaimReasonActivity.class);
    }

    /**
     * Called first in onRestoreState, before the listeners are attached, so a subclass can
     * override it to swap the layout and title, provided the new layout still has both button ids.
     */
    protected void setupLayout() {
        setContentView(R.layout.claims_center_disputingcharge);
        setTitle(R.string.claimsCenterDisputingChargeTitle);
    }
}
