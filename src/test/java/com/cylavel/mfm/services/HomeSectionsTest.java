/*
 * Checks that the home screen lists investment accounts, a points figure and loan applications
 * after sign-in, then opens one loan application. describe() gives the whole screen as one string,
 * each expected text must occur in it, and a failure message includes that string.
 */
package com.cylavel.mfm.services;

import static org.junit.Assert.assertTrue;

import com.cylavel.mfm.loan_applications.LoanApplicationDetailsActivity;
import com.cylavel.mfm.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeSectionsTest {
    @Test
    public void homeShowsInvestmentsPointsAndLoanApplications() {
        AppDriver app = AppDriver.signedIn();
        app.settle();
        String home = app.describe();
        for (String text : new String[]{"Brokerage", "Traditional IRA", "Auto loan refinance", "Personal loan", "348"}) {
            assertTrue(text + " missing from " + home, home.contains(text));
        }
        app.tap("Personal loan");
        app.waitFor(LoanApplicationDetailsActivity.class);
    }
}
