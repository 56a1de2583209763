/*
 * Takes the PIN twice on one pad and stores it only when both entries match. The first entry is
 * copied and kept; the second is compared with it, after which the copy is shredded whatever the
 * outcome. A mismatch returns to the first prompt. On a match the digest, ACTIVE state and a zero
 * retry count are saved, and the add cards screen opens in setup mode, receiving this screen's
 * extras when they carry cards.
 */
package com.cylavel.mfm.wallet;

import android.content.Intent;
import android.os.Bundle;

import com.cylavel.mfm.AppState;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.ofxclmobile.R;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.inject.Inject;

/**
 * Wallet PIN setup: the PIN is typed twice, and when both match its digest is stored and the
 * wallet goes on to adding cards in setup mode, passing on any cards it was started with.
 */
public class PinSetupActivity extends MfmActivity {

    @Inject
    private PinPadView pinPadView;

    /**
     * Null while waiting for the first entry, set while waiting for the confirmation.
     */
    private PinBuffer firstPin;

    public PinSetupActivity() {
        super(UiRegionRegistry.pinSetupRegion);
    }

    @Override
    protected void updateVisibility() {
        setContentView(pinPadView);
        pinPadView.title.setText(R.string.walletPinSetupTitle);
        pinPadView.setPinListener(this::onPinEntered);
    }

    private void onPinEntered(PinBuffer pin) {
        if (firstPin == null) {
            // A separate copy is kept, and the pad is cleared for the confirmation entry.
            firstPin = pin.copy();
            pinPadView.title.setText(R.string.walletPinConfirmTitle);
            pinPadView.refreshPinView(true);
            return;
        }
        boolean matches = firstPin.equals(pin);
        // Shredded and cleared on both paths, so a mismatch restarts from the first entry.
        firstPin.shred();
        firstPin = null;
        if (!matches) {
            pinPadView.title.setText(R.string.walletPinSetupTitle);
            pinPadView.refreshPinView(true);
            MfmApp.showDialog(getString(R.string.walletPinMismatch));
            return;
        }
        WalletSettings wallet = MfmApp.getInstitution().getAnalyticsService().getWallet();
        // Only the digest is stored, never the digits.
        wallet.setPin(digestOf(pin));
        wallet.setPinState(PinState.ACTIVE);
        wallet.setRetryCount(0);
        AppState.cacheRefresher.save();

        Intent intent = new Intent(this, AddExistingCardsActivity.class);
        Bundle extras = getIntent().getExtras();
        // All of this screen's extras are forwarded, but only when the cards extra is present.
        if (extras != null && extras.get(WalletNavigationActivity.EXTRA_EVM_CARDS) != null) {
            intent.putExtras(extras);
        }
        // The setup flag is always added, after any forwarded extras, so it wins over a forwarded
        // value.
        intent.putExtra(WalletNavigationActivity.EXTRA_IS_SETUP, true);
        startActivity(intent);
        // Finished so back does not return to setup.
        finish();
    }

    /**
     * Hex SHA-256 of the PIN digits; only this digest is kept in the wallet settings.
     */
    static String digestOf(PinBuffer pin) {
        try {
            // The text of the buffer is hashed as UTF-8 into 32 bytes.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(pin.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // Each byte gives two lowercase hex digits, so -1 becomes "ff" and 10 becomes
                // "0a"; the result is always 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is required on every Java platform, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }
}
