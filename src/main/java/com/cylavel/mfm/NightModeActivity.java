/*
 * Night mode screen with an app bar and a button that opens the accounts screen through the
 * injected deep-link runner.
 */
package com.cylavel.mfm;

import android.widget.Button;

import com.cylavel.mfm.accounts.AccountsDeepLinkRunner;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class NightModeActivity extends MfmActivity {
    @Inject
    private AccountsDeepLinkRunner accounts;

    @InjectView(R.id.goToAccountsButton)
    private Button goToAccountsButton;

    public NightModeActivity() {
        super(UiRegionRegistry.nightModeRegion, new Options().setAppBarVisible(true));
    }

    @Override
    protected void updateVisibility() {
        // The layout is set before the listener is attached, since the button comes from this
        // layout.
        setContentView(R.layout.night_mode_activity);
        setTitle(R.string.nightModeTitle);

        ViewListeners.setOnClickListener(goToAccountsButton, accounts);
    }
}
