/*
 * Checks that Deposit a Check leads to the not-eligible screen when the first member of "demo"
 * holds only loan accounts. removeIf drops every account whose isLoan() is false, after sign-in
 * and before the menu is opened.
 */
package com.cylavel.mfm.payments;

import com.cylavel.mfm.rdc.RdcErrorActivity;
import com.cylavel.mfm.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RdcErrorTest {
    @Test
    public void aMemberWithOnlyLoansIsNotEligibleForDeposit() {
        AppDriver app = AppDriver.signedIn();
        // Only loans are left: the server lists no deposit accounts, and the member has no other membership to choose.
        StandInServer.bank().user("demo").members.get(0).accounts.removeIf(a -> !a.isLoan());
        app.menu("Deposit a Check");
        app.waitFor(RdcErrorActivity.class);
        app.shows("You are not eligible for mobile deposit.", "Back to accounts");
    }
}
