/*
 * Shows the overdraft terms with enabled accept and decline buttons and reports the choice as its
 * result: RESULT_OK on accept, RESULT_CANCELED on decline or back.
 */
package com.cylavel.mfm.overdraft.presentation.view;

import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.ofxclmobile.R;

public class OverdraftOptInActivity extends OverdraftTermsViewActivity {
    static final int REQUEST_OPT_IN = 279;

    public OverdraftOptInActivity() {
        super(UiRegionRegistry.overdraftOptInRegion);
    }

    @Override
    protected void updateSecureFlag() {
        // Without a call to super the base method never hides the buttons; it only relabels them
        // here.
        acceptButton.setText(R.string.overdraftTermsAcceptAndEnroll);
        declineButton.setText(R.string.overdraftTermsDecline);
    }

    @Override
    protected void onAccepted() {
        finishWithResult(RESULT_OK);
    }

    @Override
    protected void onDeclined() {
        finishWithResult(RESULT_CANCELED);
    }

    @Override
    protected void navigateBack() {
        finishWithResult(RESULT_CANCELED);
    }
}
