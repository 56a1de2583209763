/*
 * Shows the NFC help screen and sends the member to the system NFC settings with one button.
 */
package com.cylavel.mfm.wallet.nfc;

import android.content.Intent;
import android.provider.Settings;
import android.widget.Button;

import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import roboguice.inject.InjectView;

/**
 * Explains how to turn on NFC for wallet payments and opens the system NFC settings.
 */
public class WalletNfcInstructionsActivity extends MfmActivity {

    @InjectView(R.id.nfcSettingsButton)
    private Button nfcSettingsButton;

    public WalletNfcInstructionsActivity() {
        super(UiRegionRegistry.walletNfcInstructionsRegion);
    }

    @Override
    protected void updateVisibility() {
        setContentView(R.layout.wallet_nfc_instructions_activity);
        setTitle(R.string.titleWalletNfcInstructions);
        // Uses the standard system action, so the device's own NFC settings screen opens on top of
        // this one.
        ViewListeners.setOnClickListener(nfcSettingsButton, () -> startActivity(new Intent(Settings.ACTION_NFC_SETTINGS)));
    }
}
