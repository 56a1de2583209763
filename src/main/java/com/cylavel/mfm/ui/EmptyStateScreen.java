/*
 * Base for fragments whose EmptyView is injected from the view with id android.R.id.empty. When
 * the model is prepared, a retryable screen shows the header text given at construction, a
 * swipe-to-retry hint and the error style. Otherwise onNoRetryAvailable runs and the error style
 * is turned off. Subclasses decide retryability and can replace the header with an error's
 * message.
 */
package com.cylavel.mfm.ui;

import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegion;
import com.cylavel.ofxclmobile.R;

import roboguice.inject.InjectView;

public abstract class EmptyStateScreen extends MfmFragment {

    @InjectView(android.R.id.empty)
    protected EmptyView emptyView;

    private final int headerTextRes;

    protected EmptyStateScreen(int layoutId, UiRegion region, int headerTextRes) {
        super(layoutId, region);
        this.headerTextRes = headerTextRes;
    }

    @Override
    protected void onPrepareModel() {
        if (isRetryable()) {
            emptyView.setHeaderText(headerTextRes);
            emptyView.setSubHeaderText(R.string.labelSwipeToTryAgain);
            emptyView.setErrorStyle(true);
        } else {
            onNoRetryAvailable();
            emptyView.setErrorStyle(false);
        }
    }

    protected void showError(Throwable error) {
        emptyView.setHeaderText(MfmApp.getErrorMessage(error, headerTextRes));
    }

    protected void onNoRetryAvailable() {
    }

    protected abstract boolean isRetryable();
}
