/*
 * Opens Settings before and after a sign-off to check the eDocuments switch. Turning it off is
 * sent to the server as a NotAccepted EDOCS agreement on the member, and a new sign-in reads the
 * off state back. openSettings reopens the screen each time, so both checks read a freshly built
 * switch.
 */
package com.cylavel.mfm.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;

import com.cylavel.mfm.accounts.AccountsActivity;
import com.cylavel.mfm.settings.SettingsActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /** Settings shows its groups and switches; eDocuments turned off is kept by the server and shows off after a new sign-in. */
    @Test
    public void aChangedSwitchIsKeptAcrossSignIns() {
        AppDriver app = AppDriver.signedIn();
        // The switch starts on, so the toggle below turns it off.
        assertTrue(app.describe(), openSettings(app).isChecked());
        app.shows("Security", "Biometric sign-in", "Turn on to sign in with your fingerprint or face.", "Features", "eDocuments", "Quick Balance", "Voice assistant", "Other", "Allow screenshots");
        app.toggle(R.id.settingsSwitchEdocs);
        app.waitForText("You are no longer enrolled in eDocuments.");
        // Only the first member's EDOCS agreement is checked.
        assertEquals("NotAccepted", StandInServer.bank().user("demo").members.get(0).agreements.get("EDOCS"));

        app.signOff();
        app.signIn("demo", "Demo1234");
        app.waitFor(AccountsActivity.class);
        // The sign-off and new sign-in come in between, so off here comes from what the server
        // kept and not from the old screen.
        assertFalse(app.describe(), openSettings(app).isChecked());
    }

    private static CompoundButton openSettings(AppDriver app) {
        // One second passes before the menu is used. settle lets Settings finish building before
        // the switch is read. The toggle sits inside the eDocuments row, so it is looked up from
        // that row.
        app.later(1);
        app.menu("Settings");
        app.waitFor(SettingsActivity.class);
        app.settle();
        return app.view(R.id.settingsSwitchEdocs).findViewById(R.id.settingsSwitchToggle);
    }
}
