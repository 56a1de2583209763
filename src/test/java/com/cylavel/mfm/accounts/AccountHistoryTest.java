package com.cylavel.mfm.accounts;

import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

import stubs.server.Bank;
import stubs.server.StandInServer;

import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
// A tall screen, so that the whole history and its load-more button are laid out.
@Config(qualifiers = "h1600dp")
public class AccountHistoryTest {
    @Test
    public void anAccountsHistoryShowsItsTransactionsLoadsOlderOnesAndFilters() {
        StandInServer.start();
        // A card purchase whose merchant the network left out: the bank keeps it with no description.
        Bank.Account checking = StandInServer.bank().user("demo").members.get(0).accounts.stream()
                .filter(a -> a.name.equals("Everyday Checking")).findFirst().get();
        StandInServer.bank().cardPurchase(checking, null, new BigDecimal("17.35"));
        AppDriver app = AppDriver.signedIn();
        app.tap("Everyday Checking");
        app.waitFor(AccountRootActivity.class);
        // The last 30 days of the account's transactions as the stand-in bank holds them, with amount and running balance.
        app.waitForText("Electric Utility");
        app.shows("Payroll Deposit", "$1,850.00", "Grocery Market", "-$86.23", "Check 1043", "-$112.40", "$3,952.12");
        assertFalse(app.describe().contains("Branch Deposit"));
        // The stand-in's accounts have no display details: no details tab, only the history.
        assertFalse(app.describe().contains("Account details"));
        // Load more brings the next 30 days: the deposit of 45 days ago.
        app.tap("Load more history");
        app.waitForText("Branch Deposit");
        // Search keeps only the matching transactions.
        app.action(R.id.search);
        app.type(androidx.appcompat.R.id.search_src_text, "grocery");
        app.waitUntil("only the matching transactions", () -> !app.describe().contains("Electric Utility"));
        app.shows("Grocery Market");
        // The purchase's row shows no description, not the one its row showed before.
        app.type(androidx.appcompat.R.id.search_src_text, "17.35");
        app.waitUntil("only the purchase, with no description", () -> app.describe().contains("-$17.35") && !app.describe().contains("Grocery Market"));
    }
}
