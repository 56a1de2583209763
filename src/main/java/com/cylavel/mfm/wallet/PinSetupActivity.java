package com.cylavel.mfm.wallet;

import android.content.Intent;
import android.os.Bundle;

import com.cylavel.mfm.AppState;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.ofxclmobile.R;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.inject.Inject;

/**
 * Wallet PIN setup: the PIN is typed twice, and when both match its salted key is stored and the
 * wallet goes on to adding cards in setup mode, passing on any cards it was started with.
 */
public class PinSetupActivity extends MfmActivity {

    @Inject
    private PinPadView pinPadView;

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
            firstPin = pin.copy();
            pinPadView.title.setText(R.string.walletPinConfirmTitle);
            pinPadView.refreshPinView(true);
            return;
        }
        boolean matches = firstPin.equals(pin);
        firstPin.shred();
        firstPin = null;
        if (!matches) {
            pinPadView.title.setText(R.string.walletPinSetupTitle);
            pinPadView.refreshPinView(true);
            MfmApp.showDialog(getString(R.string.walletPinMismatch));
            return;
        }
        WalletSettings wallet = MfmApp.getInstitution().getAnalyticsService().getWallet();
        wallet.setPin(digestOf(pin, null));
        wallet.setPinState(PinState.ACTIVE);
        wallet.setRetryCount(0);
        AppState.cacheRefresher.save();

        Intent intent = new Intent(this, AddExistingCardsActivity.class);
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.get(WalletNavigationActivity.EXTRA_EVM_CARDS) != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(WalletNavigationActivity.EXTRA_IS_SETUP, true);
        startActivity(intent);
        finish();
    }

    /**
     * Hex PBKDF2 key of the PIN digits under a salt, written as "salt:key"; only this is kept in the
     * wallet settings. With no stored value the salt is new and random; with a stored one its salt
     * is taken again, so the result equals it when the PIN matches. A stored value with no salt is
     * the hex SHA-256 of the digits, as kept before, and is computed in that form.
     */
    static String digestOf(PinBuffer pin, String stored) {
        try {
            byte[] hash;
            String salt = "";
            if (stored == null || stored.indexOf(':') >= 0) {
                salt = stored != null ? stored.substring(0, stored.indexOf(':') + 1)
                        : String.format("%032x:", new BigInteger(128, new SecureRandom()));
                hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(new PBEKeySpec(
                        pin.toString().toCharArray(), salt.getBytes(StandardCharsets.UTF_8), 100000, 256)).getEncoded();
            } else {
                hash = MessageDigest.getInstance("SHA-256").digest(pin.toString().getBytes(StandardCharsets.UTF_8));
            }
            StringBuilder hex = new StringBuilder(salt);
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            throw new IllegalStateException(e);
        }
    }
}
