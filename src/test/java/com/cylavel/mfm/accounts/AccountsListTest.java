/*
 * Checks the accounts list against the server's data for user demo's first member: every account's
 * name and its balance must appear.
 */
package com.cylavel.mfm.accounts;

import com.cylavel.mfm.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountsListTest {
    @Test
    public void signedInMemberSeesEachAccountWithItsBalance() {
        AppDriver app = AppDriver.signedIn();
        // The demo member's accounts as the stand-in bank holds them: name and balance as the app formats it.
        for (stubs.server.Bank.Account a : stubs.server.StandInServer.bank().user("demo").members.get(0).accounts) {
            String money = new java.text.DecimalFormat("$#,##0.00").format(a.balance.abs());
            app.waitForText(a.name);
            // The balance is formatted as $#,##0.00 on its absolute value, with a leading minus
            // when negative: -1234.5 shows as -$1,234.50.
            app.waitForText(a.balance.signum() < 0 ? "-" + money : money);
        }
    }
}
