/*
 * Retry step. On success it relaunches ObtainAuthorizationStatusActivity, finishing to it, with
 * the same session and the cancel-current-step extra set to false. Failures go to the base error
 * screen.
 */
package com.cylavel.mfm.layered_security;

import com.cylavel.common.android.context.ActivityLauncher;

class LsRetryHandler extends LsStepBase {
    @Override
    protected void onSuccess(Object arg) {
        launchCancelCurrentStep((LsSession) arg);
    }

    protected void launchCancelCurrentStep(LsSession s) {
        ActivityLauncher.create()
                .withNamedExtra(LsConstants.EXTRA_LS_SESSION_KEY, s)
                .withNamedExtra("com.cylavel.mfm.layered_security.LsManager#EXTRA_CANCEL_CURRENT_STEP", false)
                .launchForResultAndFinishTo(ObtainAuthorizationStatusActivity.class);
    }
}
