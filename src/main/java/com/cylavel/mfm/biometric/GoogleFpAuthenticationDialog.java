/*
 * Activity that shows a fingerprint prompt and relays its outcome to the
 * FingerprintServiceListener passed in its extras. updateVisibility reads the title, listener and
 * analytics action, then builds a FingerprintAuthCallback. That callback's handlers update the
 * icon and status text and set the succeeded, errorShown and lockedOut flags. Authentication
 * starts in onRefreshUi and is cancelled in onPauseHook. When the activity stops, those flags pick
 * which outcome to report, or none after a lockout.
 */
package com.cylavel.mfm.biometric;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.accessibility.AccessibilityUtils;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import roboguice.inject.InjectView;

/**
 * Dialog activity that runs fingerprint authentication and reports the outcome to a
 * {@link FingerprintServiceListener}.
 */
public class GoogleFpAuthenticationDialog extends MfmActivity {
    // Delay before the hint replaces a help message.
    private static final long HINT_RESET_DELAY_MS = 1600;
    // Delay before the dialog closes after an error.
    private static final long ERROR_DISMISS_DELAY_MS = 2000;
    // Delay before the dialog closes after a successful match.
    private static final long SUCCESS_DISMISS_DELAY_MS = 1300;

    @InjectView(R.id.fingerprintIcon)
    private ImageView iconView;
    @InjectView(R.id.fingerprintStatus)
    private TextView statusView;
    @InjectView(R.id.fingerprintDescription)
    private TextView descriptionView;
    @InjectView(R.id.cancelButton)
    private Button cancelButton;
    @InjectView(R.id.closeButton)
    private Button closeButton;

    /**
     * Passed in through the intent extras. It receives the final outcome and is asked after
     * failures whether the user is locked out.
     */
    private FingerprintServiceListener serviceListener;
    private FingerprintAuthCallback authenticator;
    /**
     * Outcome flags set by the callbacks and read in onStopHook.
     */
    private boolean lockedOut;
    private boolean succeeded;
    private boolean errorShown;
    private final Runnable resetHintRunnable = new Runnable() {
        @Override
        public void run() {
            // Puts the hint back after a help message.
            statusView.setTextColor(ResourceUtils.getColor(R.color.hint_color));
            statusView.setText(ResourceUtils.getText(R.string.fingerprint_hint));
            iconView.setImageResource(R.drawable.google_fp_icon);
        }
    };

    public GoogleFpAuthenticationDialog() {
        super(UiRegionRegistry.fingerprintAuthDialogRegion, new Options().withoutToolbar());
    }

    @Override
    public void updateVisibility() {
        setContentView(R.layout.fingerprint_dialog_activity);

        CharSequence title = getExtra(BiometricSettingsManager.EXTRA_TITLE);
        setTitle(title);

        serviceListener = getExtra(BiometricSettingsManager.EXTRA_SERVICE_LISTENER);

        ViewListeners.setOnClickListeners(this::finish, cancelButton, closeButton);

        descriptionView.setText(title);

        // The analytics action extra is handed to the callback together with the listener below.
        authenticator = new FingerprintAuthCallback(getExtra(BiometricSettingsManager.EXTRA_ANALYTICS_ACTION),
                new FingerprintAuthCallback.AuthCallbackListener() {
                    @Override
                    public void onSucceeded() {
                        // The success flag is set first so onStopHook reports success even if the
                        // activity stops before the delayed finish.
                        succeeded = true;
                        iconView.setImageResource(R.drawable.ic_fingerprint_success);
                        statusView.removeCallbacks(resetHintRunnable); // Don't overwrite the success.
                        statusView.setTextColor(ResourceUtils.getColor(R.color.success_color));
                        statusView.setText(ResourceUtils.getText(R.string.fingerprint_success));
                        // Finishing waits 1300 ms so the success icon and text stay visible.
                        statusView.postDelayed(() -> finishAfterSuccess(), SUCCESS_DISMISS_DELAY_MS);
                    }

                    private void finishAfterSuccess() {
                        finish();
                    }

                    @Override
                    public void onCancelled() {
                        finish();
                    }

                    @Override
                    public void onError(int errorMessageId, CharSequence errString) {
                        // Only the first error is shown; the Cancel button is swapped for Close.
                        if (!errorShown) {
                            errorShown = true;
                            showError(errString);
                            AndroidUtils.setVisible(cancelButton, false);
                            AndroidUtils.setVisible(closeButton, true);
                            closeButton.postDelayed(() -> finishAfterError(), ERROR_DISMISS_DELAY_MS);
                        }
                    }

                    private void finishAfterError() {
                        finish();
                    }

                    @Override
                    public boolean shouldStopRetrying() {
                        // Each call asks serviceListener, so any attempt counting it does happens
                        // once per call. On lockout the activity finishes, and onStopHook reports
                        // no further outcome.
                        lockedOut = serviceListener.isLockedOut();
                        if (lockedOut) {
                            finish();
                        }

                        return lockedOut;
                    }

                    @Override
                    public void onHelp(CharSequence helpMessage) {
                        // A help message is shown as a warning, and the hint returns 1600 ms
                        // later. showError removes any pending reset first, so only the latest
                        // help message schedules one.
                        showError(helpMessage);
                        statusView.postDelayed(resetHintRunnable, HINT_RESET_DELAY_MS);
                    }
                });
    }

    @Override
    public void onRefreshUi() {
        iconView.setImageResource(R.drawable.google_fp_icon);
        // Authentication restarts on every UI refresh, after the icon is reset.
        authenticator.startAuthentication();
    }

    @Override
    public void onPauseHook() {
        // Cancels the running authentication whenever the activity pauses.
        authenticator.cancelAuthentication();
    }

    @Override
    protected void onStopHook() {
        // Order of precedence: success first, then a shown error reported as onLockedOut, then
        // cancel unless the lockout path already finished the activity.
        if (succeeded) {
            serviceListener.onSuccess();
        } else if (errorShown) {
            serviceListener.onLockedOut();
        } else if (!lockedOut) {
            serviceListener.onCancel();
        }
    }

    /**
     * Shows error or help text in the warning colour, announces it for accessibility and cancels
     * any pending hint reset.
     */
    private void showError(CharSequence error) {
        iconView.setImageResource(R.drawable.ic_fingerprint_error);
        statusView.removeCallbacks(resetHintRunnable);
        statusView.setText(error);
        AccessibilityUtils.announce(statusView, error);
        statusView.setTextColor(ResourceUtils.getColor(R.color.warning_color));
    }

}
