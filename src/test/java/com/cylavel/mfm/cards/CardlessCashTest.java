/*
 * Requests a $40 cardless withdrawal from the checking account and confirms it. The test then
 * checks that the StandInServer bank recorded exactly one withdrawal of 40, and that the app shows
 * its code and lists it under History.
 */
package com.cylavel.mfm.cards;

import static org.junit.Assert.assertEquals;

import com.cylavel.mfm.cardless.CardlessWithdrawalConfirmActivity;
import com.cylavel.mfm.cardless.CardlessWithdrawalTabsActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Bank;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CardlessCashTest {
    @Test
    public void withdrawalCodeForAnAmountIsShownAndListed() {
        AppDriver app = AppDriver.signedIn();
        // This is the member's live withdrawals list on the server, so its size grows once the
        // app's request is recorded.
        List<Bank.Withdrawal> withdrawals = StandInServer.bank().user("demo").members.get(0).withdrawals;
        app.menu("Cardless Cash");
        app.waitFor(CardlessWithdrawalTabsActivity.class);
        app.click(R.id.account);
        app.pick("Everyday Checking");
        app.check("$40");
        app.tap("Continue");
        app.waitFor(CardlessWithdrawalConfirmActivity.class);
        app.shows("Everyday Checking", "$40.00");
        app.tap("Confirm");
        app.waitForText("Cash code ready");
        assertEquals(1, withdrawals.size());
        Bank.Withdrawal w = withdrawals.get(0);
        // compareTo ignores scale, so 40 matches an amount stored as 40.00.
        assertEquals(0, new BigDecimal("40").compareTo(w.amount));
        app.shows(w.code);
        app.tap("OK");
        app.waitFor(CardlessWithdrawalTabsActivity.class);
        app.tab("History");
        // The history row is matched by "Code " followed by the code the server generated.
        app.waitForText("Code " + w.code);
    }
}
