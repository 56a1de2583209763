/*
 * Checks the error screen for a member registered for bill pay whose accounts no longer include a
 * checking account. The server state is changed after sign-in, before the Bill Pay menu is opened.
 */
package com.cylavel.mfm.payments;

import com.cylavel.mfm.billpay.BillpayErrorActivity;
import com.cylavel.mfm.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Bank;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BillPayErrorTest {
    @Test
    public void aRegisteredMemberWithNoCheckingAccountLeftGetsTheErrorScreen() {
        AppDriver app = AppDriver.signedIn();
        // Registered for bill pay, but the checking account has since been closed: the server lists no bill pay accounts.
        Bank.Member member = StandInServer.bank().user("demo").members.get(0);
        member.billPayAgreement = true;
        // The registered bill pay account is the first account's id, taken before the checking
        // accounts are removed.
        member.billPayAccount = member.accounts.get(0).id;
        // With no CHECKING account left, the server lists no bill pay accounts, which should lead
        // to BillpayErrorActivity.
        member.accounts.removeIf(a -> "CHECKING".equals(a.type));
        app.menu("Bill Pay");
        app.waitFor(BillpayErrorActivity.class);
        app.shows("No bill pay accounts are available.");
    }
}
