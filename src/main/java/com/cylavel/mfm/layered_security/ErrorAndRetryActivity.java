/*
 * Shows the failed-verification screen of a layered security session and lets the user retry or
 * give up. setUpContent fills the failure message with the support phone, hides the divider and
 * call button, and wires two buttons. Retry relaunches the status check with the same session.
 * Submit completes the session's result future with FAILED. Both buttons close this screen, while
 * back opens a cancel confirmation bound to the same future.
 */
package com.cylavel.mfm.layered_security;

import android.view.View;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.android.context.Extra;
import com.cylavel.mfm.accessibility.AccessibilityUtils;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.TransactionStatus;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.StatusActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import roboguice.inject.InjectView;

public class ErrorAndRetryActivity extends StatusActivity {
    @InjectView(R.id.failureMessageContainer)
    private View failureMessageContainer;
    @InjectView(R.id.failureMessageTextView)
    private TextView failureMessageText;
    @InjectView(R.id.failureMessageDivider)
    private View failureMessageDivider;

    @InjectView(R.id.callNowLSButton)
    private View callNowButton;

    @InjectView(R.id.submitButton)
    private View submitButton;

    /**
     * Filled from the intent extra with this key; it must be set, since both buttons and the back
     * press dereference it.
     */
    @Extra("com.cylavel.mfm.layered_security.LsManager#EXTRA_LS_SESSION")
    private LsSession session;

    public ErrorAndRetryActivity() {
        super(UiRegionRegistry.lockoutRegion, new MfmActivity.Options().setAppBarVisible(true), null, R.layout.failure_message_view);
    }

    @Override
    protected void setUpContent() {
        updateTitle(
                ResourceUtils.getString(R.string.lsVerifyIdTitle),
                MfmApp.getString(R.string.lsVerifyIdTitleAccessibility, "status", getStatusTitle()));
        AndroidUtils.setVisible(failureMessageContainer, true);
        failureMessageText.setText(MfmApp.getString(R.string.lsUserVerificationFailed, "support_phone",MfmApp.getSupportPhone()));
        AccessibilityUtils.enableAccessibilityFocus(failureMessageText);
        AndroidUtils.setVisible(failureMessageDivider, false);
        editAndRetryButton.setText(R.string.buttonRetry);
        AndroidUtils.setVisible(editAndRetryButton, true);
        AndroidUtils.setVisible(callNowButton, false);
        AndroidUtils.setVisible(submitButton, true);

        ViewListeners.setOnClickListener(editAndRetryButton,
                new Runnable() {
                    @Override
                    public void run() {
                        // Passes the same session on and sets the cancel-step extra to false, so
                        // the status fetcher runs again with its restarted flag off.
                        ActivityLauncher.create()
                                .withNamedExtra("com.cylavel.mfm.layered_security.LsManager#EXTRA_LS_SESSION", session)
                                .withNamedExtra(ObtainAuthorizationStatusActivity.CANCEL_STEP_EXTRA, false)
                                .launchForResultAndFinishTo(ObtainAuthorizationStatusActivity.class);
                        finish();
                    }
                });

        ViewListeners.setOnClickListener(submitButton,
                new Runnable() {
                    @Override
                    public void run() {
                        // Completing the future with FAILED hands the final outcome to whatever
                        // waits on the session; without it no result comes from this screen.
                        session.resultFuture.set(AuthorizationResult.FAILED);
                        finish();
                    }
                });
    }


    @Override
    protected void navigateBack() {
        // Back asks for confirmation instead of leaving; the dialog gets the session's future so
        // that a confirmed cancel can complete it.
        new AuthorizationCancelDialog(session.resultFuture, ResourceUtils.getString(R.string.lsConfirmVerificationCancel)).show();
    }

    @Override
    protected TransactionStatus getTransactionStatus() {
        // The status reported by this screen is always failed.
        return TransactionStatus.FAILED;
    }
}
