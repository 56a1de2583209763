package com.cylavel.mfm.transfers;

import com.cylavel.mfm.accounts.TransferActivity3;
import com.cylavel.mfm.accounts.TransferConfirmActivity3;
import com.cylavel.mfm.accounts.TransferStatusActivity3;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import stubs.server.Bank;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScheduledTransferTest {
    @Test
    public void transferForALaterDayIsKeptUntilThen() {
        AppDriver app = AppDriver.signedIn();
        Bank.Member member = StandInServer.bank().user("demo").members.get(0);
        // The balance is read before the transfer so the final check proves it was left untouched.
        BigDecimal checkingBefore = member.accounts.get(0).balance;
        app.menu("Transfers");
        app.waitFor(TransferActivity3.class);
        app.choose(R.id.fromDropdown, "Everyday Checking");
        app.choose(R.id.toDropdown, "Regular Savings");
        app.type(R.id.amountEditText, "80.00");
        // Both accounts let a transfer be scheduled: the screen offers a date, the first day it can go.
        app.check("On a date");
        app.click(R.id.submitButton);
        app.waitFor(TransferConfirmActivity3.class);
        app.shows("Everyday Checking", "Regular Savings", "$80.00");
        app.later(1);
        app.click(R.id.TransferConfirmActivityConfirmButton);
        app.waitFor(TransferStatusActivity3.class);
        // The bank keeps the transfer for that later day, and the status shows the day; no money has moved yet.
        Bank.ScheduledTransfer kept = member.scheduledTransfers.get(0);
        assertTrue(kept.date.isAfter(java.time.LocalDate.now()));
        assertEquals("80.00 Regular Savings", kept.amount + " " + kept.to.name);
        // The status date is formatted in US English as the full month name, the day without a
        // leading zero and the four-digit year, to match the screen.
        app.shows("Transfer complete", "$80.00", kept.date.format(java.time.format.DateTimeFormatter.ofPattern("MMMM d, yyyy", java.util.Locale.US)));
        assertEquals(checkingBefore, member.accounts.get(0).balance);
    }
}
