/*
 * Common base for layered security steps. doExecute hands the session and completion future to
 * addCompletionListener, which by default registers the future with the session's listeners. Any
 * failure opens the error-and-retry screen with the same session.
 */
package com.cylavel.mfm.layered_security;

import com.cylavel.common.android.ResultFuture;
import com.cylavel.common.android.UnaryOperation;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.ui.StatusActivity;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

class LsStepBase extends UnaryOperation {
    @Inject LayeredSecurityService layeredSecurityService;
    @Override protected void doExecute(Object arg, ResultFuture completion) {
        addCompletionListener((LsSession) arg, completion);
    }

    @Override protected void onFailure(Object arg) {
        launchErrorActivity((LsSession) arg);
    }

    protected void addCompletionListener(LsSession s, ResultFuture completion) {
        s.listeners.add(completion);
    }

    protected void launchErrorActivity(LsSession s) {
        ActivityLauncher.create()
            .withNamedExtra(LsConstants.EXTRA_LS_SESSION_KEY, s)
            .withNamedExtra(StatusActivity.EXTRA_TITLE, MfmApp.getErrorMessage(getLastError(), R.string.lsOperationError))
            .launchForResultAndFinishTo(ErrorAndRetryActivity.class);
    }
}
