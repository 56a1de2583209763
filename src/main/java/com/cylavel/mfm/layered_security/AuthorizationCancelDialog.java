/*
 * Confirmation dialog with No and Yes buttons. Choosing Yes completes the caller's result future
 * with USER_CANCELED and finishes the current activity; choosing No leaves the future untouched.
 */
package com.cylavel.mfm.layered_security;

import com.google.common.util.concurrent.SettableFuture;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.ofxclmobile.R;

/**
 * Asks the user to confirm cancelling the authorization.
 */
public class AuthorizationCancelDialog extends DialogBuilder {
    private final CharSequence yesText = ResourceUtils.getText(R.string.buttonYes);
    private final SettableFuture<AuthorizationResult> resultFuture;

    public AuthorizationCancelDialog(SettableFuture<AuthorizationResult> resultFuture, String message) {
        this.resultFuture = resultFuture;
        setMessage(message);
        addButton(ResourceUtils.getText(R.string.buttonNo));
        addButton(yesText);
    }

    @Override
    protected void onResult(Object result) {
        // This is an identity comparison, so it matches only when the result is the exact
        // CharSequence instance passed to addButton for Yes, not merely equal text.
        if (result == yesText) {
            resultFuture.set(AuthorizationResult.USER_CANCELED);
            ResourceUtils.currentActivity().finish();
        }
    }
}
