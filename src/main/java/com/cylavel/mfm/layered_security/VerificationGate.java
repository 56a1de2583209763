/*
 * Reacts to a verification status by blocking the caller until layered security verification ends.
 * It first takes the state of the top activity, if that activity is an MfmActivity; with no such
 * state it returns without effect. Otherwise it adds a new future to AppStartup's
 * pendingAuthFutures. For VERIFICATION_REQUIRED it schedules startVerification for when the state
 * is attached and waits on that future. Any result other than SUCCESS, including every other
 * status, throws LsAuthorizationException.
 */
package com.cylavel.mfm.layered_security;

import android.app.Activity;

import com.google.common.util.concurrent.SettableFuture;
import com.cylavel.common.android.context.ActivityBackstack;
import com.cylavel.common.android.context.ActivityContext;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.android.context.ActivityRecord;
import com.cylavel.mfm.AppStartup;
import com.cylavel.mfm.accounts.RequestScope;
import com.cylavel.mfm.layered_security.json.VerificationStatus;
import com.cylavel.mfm.ui.MfmActivity;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Starts the layered security verification when the server reports that one is required.
 */
@Singleton
public class VerificationGate implements VerificationStatusListener {
    @Inject
    private AppStartup sessionHolder;
    @Inject
    Provider<RequestScope> authProvider;

    @Override
    public void onVerificationStatus(@Nonnull String verificationId, @Nonnull VerificationStatus status) {

        ActivityContext state = null;
        ActivityRecord record = ActivityBackstack.getTopRecord();
        if(record != null) {
            Activity topActivity = record.getActivity();
            if(topActivity instanceof MfmActivity) {
                MfmActivity mfmActivity = (MfmActivity)topActivity;
                state = mfmActivity.getState();
            }
        }

        if (state == null) {
            // No activity to start the verification from.
            return;
        }

        SettableFuture future = SettableFuture.create();
        sessionHolder.pendingAuthFutures.add(future);

        // Assume the worst
        AuthorizationResult result = AuthorizationResult.FAILED;

        // The current request action is captured on the calling thread, before the deferred lambda
        // runs.
        final RequestScope.ScopeAction authScope = authProvider.get().getAction();

        if (status == VerificationStatus.VERIFICATION_REQUIRED) {
            // Futures.getUnchecked blocks this thread until the future is set, so the UI work must
            // be able to run on another thread.
            state.runWhenAttached(() -> startVerification(authScope, verificationId, future));

            // Wait in the background for verification result
            result = (AuthorizationResult) com.google.common.util.concurrent.Futures.getUnchecked(future);
        }

        // Anything but a successful verification is reported as an error.
        if (result != AuthorizationResult.SUCCESS) {
            // Non-required statuses keep the initial FAILED value and always reach this throw.
            throw new LsAuthorizationException(result);
        }
    }

    /**
     * Cancels the captured action when present, wraps the id and future in a new LsSession, and
     * opens the authorization status screen with the cancel flag false.
     */
    private static void startVerification(RequestScope.ScopeAction authScope, String verificationId, SettableFuture future) {
        // Cancel the current action before starting the verification.
        if (authScope != null) {
            authScope.cancel();
        }
        LsSession lsSession = new LsSession(verificationId, future);
        ActivityLauncher.create().withNamedExtra(
                "com.cylavel.mfm.layered_security.LsManager#EXTRA_LS_SESSION", lsSession)
                .withNamedExtra("com.cylavel.mfm.layered_security.LsManager#EXTRA_CANCEL_CURRENT_STEP", false)
                .launchForDefaultResultTo(ObtainAuthorizationStatusActivity.class);
    }
}
