/*
 * Routes the user into the wallet and then finishes itself. On state restore it checks whether
 * biometric unlock is usable. If it is not, an unset PIN goes to PIN setup, forwarding any EVM
 * cards, and an active PIN goes to PIN entry; if it is, fingerprint entry opens. The entry screens
 * run only when the service config requires a PIN; otherwise the card list opens directly.
 */
package com.cylavel.mfm.wallet;

import android.content.Intent;
import android.os.Bundle;

import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.PinManager;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.biometric.BiometricFeatureController;
import com.cylavel.mfm.ui.MfmActivity;

import javax.inject.Inject;

public class WalletNavigationActivity extends MfmActivity {

    static final String EXTRA_EVM_CARDS = "extra.evm.cards";
    static final String EXTRA_IS_SETUP = "extra.is.setup";

    @Inject
    private PinManager pinManager;
    @Inject
    private BiometricFeatureController biometricManager;

    public WalletNavigationActivity() {
        super(UiRegionRegistry.walletNavigationRegion);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {

        // Null from the config counts as false, and the short-circuit keeps a null from being
        // unboxed.
        boolean isSetup = (MfmApp.getServiceConfig().wallet.pinRequired != null && MfmApp.getServiceConfig().wallet.pinRequired);

        if (!biometricManager.isAvailable() || !pinManager.isFingerprintEnabled()) {

            switch (pinManager.getStorage().getWallet().getPinState()) {
                case UNSET:
                    Object cards = null;
                    Intent intent = getIntent();
                    if (intent != null && intent.getExtras() != null) {
                        cards = intent.getExtras().get(EXTRA_EVM_CARDS);
                    }

                    // The intent extra wins; saved state is used only when the intent carries no
                    // cards.
                    if (cards == null && savedInstanceState != null) {
                        cards = savedInstanceState.get(EXTRA_EVM_CARDS);
                    }

                    if (cards == null) {
                        ActivityLauncher.start(PinSetupActivity.class);
                    } else {
                        ActivityLauncher.startWithNamedExtra(PinSetupActivity.class,
                                EXTRA_EVM_CARDS, cards);
                    }
                    finish();
                    break;
                case ACTIVE:
                    if (isSetup) {
                        // Request code 1 marks PIN entry and 2 marks fingerprint entry; this
                        // activity stays open until onActivityResultCustom handles the result.
                        ActivityLauncher.startForResult(PinEnterActivity.class, 1);
                    } else {
                        ActivityLauncher.start(EvmCardsActivity.class);
                        finish();
                    }
                    break;
            }
        } else {
            if (isSetup) {
                ActivityLauncher.startForResult(FingerprintEnterActivity.class, 2);
            } else {
                ActivityLauncher.start(EvmCardsActivity.class);
                finish();
            }

        }
    }

    @Override
    protected void onActivityResultCustom(int requestCode, int resultCode, Intent data) {
        // Either entry screen must return RESULT_OK for the cards to open. Any other result or
        // request code just finishes, so a cancelled entry leaves the wallet.
        if ((requestCode == 1 || requestCode == 2) && resultCode == RESULT_OK) {
            ActivityLauncher.start(EvmCardsActivity.class);
        }
        finish();
    }
}
