/*
 * Opens the Transfers entry from the side menu of a signed-in app and expects the transfer screen.
 */
package com.cylavel.mfm.menu;

import com.cylavel.mfm.accounts.TransferActivity3;
import com.cylavel.mfm.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuEntryTest {
    @Test
    public void sideMenuEntryOpensItsScreen() {
        AppDriver app = AppDriver.signedIn();
        app.later(1);
        app.menu("Transfers");
        app.waitFor(TransferActivity3.class);
    }
}
