package com.cylavel.mfm.wallet;

import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.mfm.AppState;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

/**
 * Asks for the wallet PIN and returns RESULT_OK when it matches the stored key; wrong entries
 * are counted in the wallet settings. "Forgot PIN" clears the PIN and starts setup again.
 */
public class PinEnterActivity extends MfmActivity {

    @Inject
    private PinPadView pinPadView;

    public PinEnterActivity() {
        super(UiRegionRegistry.pinEnterRegion);
    }

    @Override
    protected void updateVisibility() {
        pinPadView.setForgotLinkVisible(true);
        pinPadView.refreshPinView(true);
        setContentView(pinPadView);
        pinPadView.title.setText(R.string.walletPinEnterTitle);
        pinPadView.setPinListener(this::onPinEntered);
        pinPadView.setForgotLinkListener(v -> onForgotPin());
    }

    private void onPinEntered(PinBuffer pin) {
        WalletSettings wallet = MfmApp.getInstitution().getAnalyticsService().getWallet();
        if (PinSetupActivity.digestOf(pin, wallet.getPin()).equals(wallet.getPin())) {
            if (wallet.getPin().indexOf(':') < 0) {
                // A PIN kept in the older unsalted form is stored again as a salted key.
                wallet.setPin(PinSetupActivity.digestOf(pin, null));
            }
            wallet.setRetryCount(0);
            AppState.cacheRefresher.save();
            setResult(RESULT_OK);
            finish();
        } else {
            wallet.setRetryCount(wallet.getRetryCount() + 1);
            AppState.cacheRefresher.save();
            pinPadView.refreshPinView(true);
            MfmApp.showDialog(getString(R.string.walletPinWrong));
        }
    }

    private void onForgotPin() {
        WalletSettings wallet = MfmApp.getInstitution().getAnalyticsService().getWallet();
        wallet.setPin(null);
        wallet.setPinState(PinState.UNSET);
        wallet.setRetryCount(0);
        AppState.cacheRefresher.save();
        ActivityLauncher.start(PinSetupActivity.class);
        finish();
    }
}
