/*
 * Tries a fingerprint once the screen refreshes and returns RESULT_OK when one matches. The
 * cancellation signal doubles as the "scan running" flag, and pinRequested stops scanning from
 * restarting once the PIN path is taken. Pausing cancels the scan, and a later refresh starts it
 * again. Any sensor error other than a cancel, a device with no enrolled fingerprints, or the
 * button all lead to the PIN screen, whose result code this screen passes back unchanged before
 * closing.
 */
package com.cylavel.mfm.wallet;

import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.Button;
import android.widget.TextView;

import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import roboguice.inject.InjectView;

/**
 * Unlocks the wallet with a fingerprint and returns RESULT_OK on a match. The member can switch to
 * the PIN instead, and does so as well when the sensor gives up; the PIN screen's result is passed
 * back.
 */
@SuppressWarnings("deprecation")
public class FingerprintEnterActivity extends MfmActivity {

    /**
     * Request code used to spot the PIN screen's result.
     */
    private static final int REQUEST_PIN = 1;

    @InjectView(R.id.fingerprintStatus)
    private TextView statusText;

    @InjectView(R.id.usePinButton)
    private Button usePinButton;

    /**
     * Non-null only while a scan is running.
     */
    private CancellationSignal cancellationSignal;

    /**
     * Set once the PIN path is taken and never cleared, so no later refresh scans again.
     */
    private boolean pinRequested;

    public FingerprintEnterActivity() {
        super(UiRegionRegistry.fingerprintEnterRegion);
    }

    @Override
    protected void updateVisibility() {
        setContentView(R.layout.wallet_fingerprint_activity);
        setTitle(R.string.walletFingerprintTitle);
        ViewListeners.setOnClickListener(usePinButton, this::usePin);
    }

    @Override
    protected void onRefreshData() {
        // A refresh during a scan or after the PIN was chosen does nothing, so a second
        // authenticate call is never started.
        if (cancellationSignal != null || pinRequested) {
            return;
        }
        FingerprintManager fingerprintManager = getSystemService(FingerprintManager.class);
        // No fingerprint hardware service, or no fingerprints enrolled, goes straight to the PIN.
        if (fingerprintManager == null || !fingerprintManager.hasEnrolledFingerprints()) {
            usePin();
            return;
        }
        cancellationSignal = new CancellationSignal();
        // No crypto object is passed, so a match only proves a finger was recognised; the
        // callbacks run on the main thread because no handler is given.
        fingerprintManager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onAuthenticationFailed() {
                // A failed match keeps the scan running; only the message changes.
                statusText.setText(R.string.walletFingerprintNotRecognized);
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                statusText.setText(helpString);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Cancelling through the signal, as in onPauseHook and usePin, reports
                // FINGERPRINT_ERROR_CANCELED; ignoring it keeps a pause from jumping to the PIN
                // screen.
                if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                    usePin();
                }
            }
        }, null);
    }

    @Override
    protected void onPauseHook() {
        // Stops the sensor when leaving the screen and clears the signal so the next refresh can
        // start a new scan.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    private void usePin() {
        // Flag set first, so a refresh while the PIN screen opens does not start scanning again.
        pinRequested = true;
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
        // The result arrives in onActivityResultCustom under REQUEST_PIN.
        startActivityForResult(new Intent(this, PinEnterActivity.class), REQUEST_PIN);
    }

    @Override
    protected void onActivityResultCustom(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PIN) {
            // The PIN screen's code is passed on as it is, OK or cancelled.
            setResult(resultCode);
            finish();
        }
    }
}
