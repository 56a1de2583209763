/*
 * Base for layered security screens that must confirm before a deep link takes the user away. A
 * deep link request shows a leave-confirmation dialog. Accepting it finds the current activity,
 * cancels the verification through the service, completes the session's future with USER_CANCELED
 * and then follows the link. A child result code of 1009202 also finishes the screen.
 */
package com.cylavel.mfm.layered_security;

import android.content.Intent;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.UnaryOperation;
import com.cylavel.common.android.context.ActivityContext;
import com.cylavel.common.android.context.Extra;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.deep_linking.DeepLinkTarget;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.ofxclmobile.R;

import javax.annotation.Nullable;
import javax.inject.Inject;

abstract class LeaveAwareLsActivity extends MfmActivity {
    @Inject
    private LeaveActionHandler leaveActionHandler;

    @Extra("com.cylavel.mfm.layered_security.LsManager#EXTRA_LS_SESSION")
    LsSession session;

    LeaveAwareLsActivity(UiRegion uiRegion, @Nullable Options options) {
        super(uiRegion, options);
    }

    LeaveAwareLsActivity(UiRegion uiRegion) {
        super(uiRegion);
    }

    /**
     * Intercept a deep link request to confirm the user wishes to leave their current
     * activity.
     */
    @Override
    public ActivityContext createDeepLinkContext(final DeepLinkTarget target) {
        // The activity is pushed as current while the dialog is built and popped in finally, so
        // the stack stays balanced even if building throws.
        try {
            ResourceUtils.pushActivity(this);
            return leaveConfirmation(target);
        } finally {
            ResourceUtils.popActivity();
        }
    }

    @Override
    protected void onActivityResultCustom(int requestCode, int resultCode, Intent data) {
        // something returned us here to signify the user wants to leave,
        // perform leave behavior
        if (resultCode == 1009202) {
            finish();
        }
    }

    private void performLeave(DeepLinkTarget target) {
        // The server cancellation is requested first, then the waiting future gets USER_CANCELED,
        // and only then does navigation to the link start.
        leaveActionHandler.execute(session.verificationId);
        session.resultFuture.set(AuthorizationResult.USER_CANCELED);
        deepLinkHelper.handleTarget(target);
    }

    private static ActivityContext leaveConfirmation(final DeepLinkTarget target) {
        return DialogBuilder.showMessage(
                ResourceUtils.getText(R.string.lsLeaveConfirmationMessage),
                () -> LeaveAwareLsActivity.leaveFromCurrent(target));
    }

    /**
     * Runs when the dialog is confirmed, after createDeepLinkContext has returned; the cast fails
     * unless a LeaveAwareLsActivity is still the current activity.
     */
    private static void leaveFromCurrent(DeepLinkTarget target) {
        LeaveAwareLsActivity activity =
                (LeaveAwareLsActivity) ResourceUtils.currentActivity();
        activity.performLeave(target);
    }

    @MemberScoped
    private static class LeaveActionHandler extends UnaryOperation {
        @Inject
        LayeredSecurityService leaveService;

        @Override
        protected void doWork(Object arg) {
            String verificationId = (String) arg;

            leaveWithMessage(verificationId);
        }

        protected void leaveWithMessage(String verificationId) {
            leaveService.cancelVerification(verificationId);
        }
    }
}
