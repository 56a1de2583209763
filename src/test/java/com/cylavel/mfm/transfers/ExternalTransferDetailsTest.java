package com.cylavel.mfm.transfers;

import com.cylavel.mfm.eft.EftDatePickerActivity;
import com.cylavel.mfm.eft.EftTabsActivity;
import com.cylavel.mfm.eft.EftTransferConfirmActivity;
import com.cylavel.mfm.eft.EftTransferStatusActivity;
import com.cylavel.mfm.eft.TransferInfoActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ExternalTransferDetailsTest {
    @Test
    public void sentTransferShowsItsDetails() {
        AppDriver app = AppDriver.signedIn();
        app.menu("External Transfers");
        app.waitFor(EftTabsActivity.class);
        // The member's account at another bank is linked already.
        app.tab("New");
        // The accounts load from the transfer service first.
        app.settle();
        app.choose(R.id.fromDropdownField, "Everyday Checking");
        app.choose(R.id.toDropdownField, "****6789");
        app.type(R.id.amountField, "75.00");
        app.type(R.id.memoField, "Rent");
        app.click(R.id.startDateField);
        app.waitFor(EftDatePickerActivity.class);
        app.click(R.id.doneButton);
        app.waitFor(EftTabsActivity.class);
        app.click(R.id.submitButton);
        app.waitFor(EftTransferConfirmActivity.class);
        app.<android.widget.CheckBox>view(R.id.termsAndConditionsField).performClick();
        app.step();
        app.click(R.id.confirmButton);
        app.waitFor(EftTransferStatusActivity.class);
        app.tap("Another transaction");
        app.waitFor(EftTabsActivity.class);
        // The review tab lists the transfer; its details show where it went from and to, and that it was sent.
        app.tab("Review");
        app.tap("Everyday Checking S0010");
        app.waitFor(TransferInfoActivity.class);
        app.shows("$75.00", "Status sent", "Rent");
        assertEquals("Everyday Checking S0010", app.<TextView>view(R.id.accountFromField).getText().toString());
        assertEquals("Harbor National Bank Checking", app.<TextView>view(R.id.accountToField).getText().toString());
    }
}
