package com.cylavel.mfm.transfers;

import com.cylavel.mfm.accounts.TransferActivity3;
import com.cylavel.mfm.dialog.DialogActivity;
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
        app.click(R.id.fromDropdown);
        app.waitFor(DialogActivity.class);
        app.pick("Everyday Checking");
        app.waitFor(TransferActivity3.class);
        app.click(R.id.toDropdown);
        app.waitFor(DialogActivity.class);
        app.pick("Regular Savings");
        app.waitFor(TransferActivity3.class);
        app.click(R.id.submitButton);
        app.settle();
        app.waitFor(TransferActivity3.class);
        app.shows("Invalid amount");
    }
}
