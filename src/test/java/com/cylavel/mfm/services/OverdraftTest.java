/*
 * Enrolls the checking account in overdraft coverage through the terms screen. The list must show
 * the account with its limit and card, and tapping the toggle must open the opt-in activity. After
 * acceptance the toggle must be checked and the server must hold "Y" under "overdraft.S0010", the
 * key built from the account id shown on screen.
 */
package com.cylavel.mfm.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.cylavel.mfm.overdraft.presentation.view.OverdraftActivity;
import com.cylavel.mfm.overdraft.presentation.view.OverdraftOptInActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OverdraftTest {
    @Test
    public void checkingAccountOptsInAfterTheTerms() {
        AppDriver app = AppDriver.signedIn();
        app.menu("Overdraft Coverage");
        app.waitFor(OverdraftActivity.class);
        app.waitForText("Everyday Checking S0010");
        app.shows("$500.00", "Visa Debit ending in 4821");
        // The user taps the account's switch: the terms come first.
        app.tap(app.<CheckBox>view(R.id.overdraftToggleButton));
        app.waitFor(OverdraftOptInActivity.class);
        app.tap("Accept and enroll");
        app.waitFor(OverdraftActivity.class);
        // settle runs before the toggle is read, so the returned screen has had the chance to
        // apply the new state.
        app.settle();
        assertTrue(app.<CheckBox>view(R.id.overdraftToggleButton).isChecked());
        assertEquals("Y", StandInServer.bank().user("demo").settings.get("overdraft.S0010"));
    }
}
