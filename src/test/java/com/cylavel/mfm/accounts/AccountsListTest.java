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
        for (String[] a : Screens.demoAccounts()) {
            Screens.waitForText(app, a[0]);
            Screens.waitForText(app, a[1]);
        }
    }
}
