/*
 * Confirmation dialog for abandoning the current verification step. Choosing Yes relaunches
 * ObtainAuthorizationStatusActivity with the same session and the cancel-current-step flag set to
 * true, then finishes the current activity. Choosing No does nothing.
 */
package com.cylavel.mfm.layered_security;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.ofxclmobile.R;

class CancelVerificationDialog extends DialogBuilder {
    private final CharSequence yesText = ResourceUtils.getText(R.string.buttonYes);

    private final LsSession session;

    CancelVerificationDialog(LsSession session) {
        this.session = session;
        setMessageRes(R.string.lsConfirmVerificationCancel);
        addButton(ResourceUtils.getText(R.string.buttonNo));
        addButton(yesText);
    }

    @Override
    protected void onResult(Object result) {
        // This matches by reference, so it is true only for the yesText instance that was added as
        // the second button.
        if (result == yesText) {
            // Return to the authorization status screen, cancelling the current step.
            ActivityLauncher.create()
                    .withNamedExtra("com.cylavel.mfm.layered_security.LsManager#EXTRA_LS_SESSION", session)
                    .withNamedExtra("com.cylavel.mfm.layered_security.LsManager#EXTRA_CANCEL_CURRENT_STEP", true)
                    .launchForResultAndFinishTo(ObtainAuthorizationStatusActivity.class);

            // The activity that is current when Yes is chosen is finished here, after the launch
            // is requested.
            ResourceUtils.currentActivity().finish();
        }
    }
}
