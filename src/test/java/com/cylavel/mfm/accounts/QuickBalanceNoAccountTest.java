/*
 * Switches quick balance on in Settings without choosing an account, signs off, and taps quick
 * balance on the login screen, expecting a dialog.
 */
package com.cylavel.mfm.accounts;

import com.cylavel.mfm.dialog.DialogActivity;
import com.cylavel.mfm.settings.SettingsActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuickBalanceNoAccountTest {
    /** Quick balance switched on but no account chosen: the login screen's quick balance asks to select an account. */
    @Test
    public void quickBalanceWithNoAccountChosenAsksToSelectOne() {
        AppDriver app = AppDriver.signedIn();
        app.later(1);
        app.menu("Settings");
        app.waitFor(SettingsActivity.class);
        app.toggle(R.id.settingsSwitchQuickBalance);
        // OK confirms the switch, and the test waits to be back in Settings before signing off.
        app.tap("OK");
        app.waitFor(SettingsActivity.class);
        app.signOff();
        app.click(R.id.loginQuickBalanceButton);
        app.waitFor(DialogActivity.class);
        // The expected text is read from the app's own resources, so it follows the string as
        // translated.
        app.shows(app.current().getString(R.string.quickBalanceTextSelectAccount));
    }
}
