/*
 * Signs in, opens Transfers, picks both accounts but leaves the amount empty, and submits. It then
 * expects to still be on the transfer screen, showing the amount message.
 */
package com.cylavel.mfm.transfers;

import com.cylavel.mfm.accounts.TransferActivity3;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmptyAmountTest {
    @Test
    public void transferWithoutAmountIsAnsweredOnTheScreen() {
        AppDriver app = AppDriver.signedIn();
        app.menu("Transfers");
        app.waitFor(TransferActivity3.class);
        app.choose(R.id.fromDropdown, "Everyday Checking");
        app.choose(R.id.toDropdown, "Regular Savings");
        app.click(R.id.submitButton);
        app.settle();
        app.waitFor(TransferActivity3.class);
        app.shows("Enter a valid amount.");
    }
}
