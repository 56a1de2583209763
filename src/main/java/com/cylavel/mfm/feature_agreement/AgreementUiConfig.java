/*
 * Holds the string resource codes for the agreement screens and an optional region for the view
 * screen.
 */
package com.cylavel.mfm.feature_agreement;

import com.cylavel.mfm.UiRegion;

public class AgreementUiConfig {
    /**
     * Used both as the loading screen's title and as its progress bar's content description.
     */
    final int loadingTextCode;
    /**
     * A format string; the view screen fills it with the agreement's display name.
     */
    final int titleCode;
    final int acceptButtonTextCode;
    final int declineButtonTextCode;
    final UiRegion uiRegion;

    public AgreementUiConfig(
            int loadingTextCode,
            int titleCode,
            int acceptButtonTextCode,
            int declineButtonTextCode) {

        // Public callers get no region, so the view screen keeps the VIEW_REGION its constructor
        // passes.
        this(loadingTextCode, titleCode, acceptButtonTextCode, declineButtonTextCode, null);
    }

    protected AgreementUiConfig(
            int loadingTextCode,
            int titleCode,
            int acceptButtonTextCode,
            int declineButtonTextCode,
            UiRegion uiRegion) {

        this.loadingTextCode = loadingTextCode;
        this.titleCode = titleCode;
        this.acceptButtonTextCode = acceptButtonTextCode;
        this.declineButtonTextCode = declineButtonTextCode;
        this.uiRegion = uiRegion;
    }
}
