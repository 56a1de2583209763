/*
 * Drives the signed-in app through Settings to turn quick balance on and tick two accounts, then
 * signs off and opens quick balance from the login screen. The checks need both chosen balances to
 * appear and an unchosen account to be absent, so the choices made while signed in must still hold
 * after sign-off.
 */
package com.cylavel.mfm.accounts;

import android.view.View;
import android.widget.TextView;

import com.cylavel.mfm.quick_balance.QuickBalanceActivity;
import com.cylavel.mfm.settings.SettingsActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class QuickBalanceTest {
    @Test
    public void aMemberSeesTheChosenBalancesWhileSignedOut() {
        AppDriver app = AppDriver.signedIn();
        // Settings: quick balance on (keeping the password, as the app warns), then two accounts chosen.
        app.later(1);
        app.menu("Settings");
        app.waitFor(SettingsActivity.class);
        app.toggle(R.id.settingsSwitchQuickBalance);
        app.tap("OK");
        app.waitFor(SettingsActivity.class);
        for (String name : new String[]{"Everyday Checking", "Regular Savings"}) {
            app.waitForText(name);
            // Each account row is found through its name label: the checkbox sits beside the label
            // inside the label's parent, so the row is the parent of the TextView whose text
            // matches exactly, and the checkbox is looked up from that row.
            View row = (View) AppDriver.find(app.current().getWindow().getDecorView(),
                    v -> v instanceof TextView && name.contentEquals(((TextView) v).getText())).getParent();
            app.tap(row.findViewById(R.id.quick_balance_checkbox));
        }
        // Signed off, the login screen's quick balance shows the chosen accounts' balances, and only those.
        app.signOff();
        app.click(R.id.loginQuickBalanceButton);
        app.waitFor(QuickBalanceActivity.class);
        // Waiting for the second account's name first means the list has loaded before all the
        // names and balances are checked together.
        app.waitForText("Regular Savings");
        app.shows("Everyday Checking", "$3,952.12", "$8,126.75");
        assertFalse(app.describe().contains("Auto Loan"));
    }
}
