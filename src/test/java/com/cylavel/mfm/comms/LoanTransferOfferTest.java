/*
 * Makes loan-transfer eligibility a deferred feature request and makes the rating prompt due at
 * once, then signs in. The offer appears after the agreement. The member ticks "Don't show again"
 * and opens the loan transfer tabs, and on coming back the rating prompt sends the member to the
 * store page. A second sign-in then checks that the declined offer does not return.
 */
package com.cylavel.mfm.comms;

import com.cylavel.mfm.accounts.AccountsActivity;
import com.cylavel.mfm.app_agreement.AppAgreementActivity;
import com.cylavel.mfm.loan_transfer.LoanTransferTabsActivity;
import com.cylavel.mfm.login.LoginActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class LoanTransferOfferTest {
    @Test
    public void theLoanTransferOfferShowsAtSignInOpensTheLoanTransferAndOnceDeclinedStaysAway() {
        AppDriver app = AppDriver.launch();
        // The middleware defers the member's loan transfer eligibility to a later request; the rating prompt is due at the first sign-in.
        StandInServer.bank().featureSettings("LOAN_TRANSFER").put("NeedsAdditionalRequest", true);
        StandInServer.iws().settingXml("ratingConfig", "<enabled>Y</enabled><daysSinceFirstLogin>30</daysSinceFirstLogin><logins>1</logins><logoffs>10</logoffs>"
                + "<postponeDays>7</postponeDays><title>Enjoying the app?</title><message>Please rate us.</message><okLabel>Rate</okLabel>"
                + "<postponeLabel>Later</postponeLabel><cancelLabel>No thanks</cancelLabel>");
        app.activate(LoginActivity.class);
        app.signIn("demo", "Demo1234");
        app.waitFor(AppAgreementActivity.class);
        app.click(R.id.agreementActivityAcceptButton);

        // The offer shows once the feature is found eligible; the member ticks "don't show again" and asks to know more.
        String offer = "Have a loan with another lender? Move it to Lakeside Community Credit Union and you could save.";
        app.waitForText(offer);
        // The box is ticked before "tell me more", so the choice is saved even though the offer is
        // accepted.
        app.check("Don't show again");
        app.tap(app.current().getString(R.string.buttonTellMore));
        app.waitFor(LoanTransferTabsActivity.class);
        // Back from it, the rating prompt waits; "Rate" opens the app's store page.
        app.current().onBackPressed();
        app.waitForText("Please rate us.");
        app.tap("Rate");
        app.settle();
        // outside() gives the intent that left the app, here the store link built from the app's
        // package id.
        assertEquals("market://details?id=com.cylavel.ofxclmobile", app.outside().getDataString());

        // At the next sign-in the offer stays away.
        app.waitFor(AccountsActivity.class);
        app.signOff();
        app.signIn("demo", "Demo1234");
        app.waitFor(AccountsActivity.class);
        // Letting time pass gives the deferred request room to answer, so the offer's absence is
        // not merely a late arrival.
        app.later(3);
        assertFalse(app.describe(), app.describe().contains(offer));
    }
}
