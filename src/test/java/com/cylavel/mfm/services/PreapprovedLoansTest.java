/*
 * Signs in with the pre-approved loans program switched on at StandInServer and checks three
 * things: the offer banner, the page its button opens, and the opt-out stored on the bank user's
 * settings. The offer has to be set on the server before LoginActivity is activated, because the
 * banner is expected right after sign-in and the agreement.
 */
package com.cylavel.mfm.services;

import static org.junit.Assert.assertEquals;

import android.webkit.WebView;

import com.cylavel.mfm.app_agreement.AppAgreementActivity;
import com.cylavel.mfm.login.LoginActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.mfm.web.WebPageActivity;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PreapprovedLoansTest {
    /** With the institution's pre-approved loans on, the member's offer is told after signing in; its button opens the lending web app's offers page, and "don't show again" opts the member out at the server. */
    @Test
    public void theMembersOfferShowsAfterSignInAndOpensTheOffersPage() {
        AppDriver app = AppDriver.launch();
        // The institution's pre-approved loans program is on, and the bank has pre-approved the member for an auto loan.
        StandInServer.iws().preapprovedLoans(true);
        // The three strings are the offer's label, amount and rate, in the order the expected
        // banner shows them: 25000.00 is shown as $25,000.00 and 4.49 as 4.49%.
        StandInServer.bank().user("demo").members.get(0).preapprovedLoans.add(new String[]{"Auto loan", "25000.00", "4.49"});
        app.activate(LoginActivity.class);
        app.signIn("demo", "Demo1234");
        app.waitFor(AppAgreementActivity.class);
        // The agreement is accepted first, and the banner is awaited only after it.
        app.click(R.id.agreementActivityAcceptButton);
        app.waitForText("You are pre-approved for: Auto loan up to $25,000.00 at 4.49% APR.");
        // "Don't show again" asks the lending service to stop telling the member of offers.
        app.check("Don't show again");
        // The box is ticked before the button is tapped, so the opt-out goes with the tap that
        // opens the page.
        app.tap("Show preapproved loans");
        app.waitFor(WebPageActivity.class);
        WebView web = app.view(R.id.webView);
        // settle lets pending work finish before the WebView's last loaded URL is read;
        // app.describe() supplies the failure message.
        app.settle();
        assertEquals(app.describe(), StandInServer.baseUrl() + "/pages/loan-offers.html", Shadows.shadowOf(web).getLastLoadedUrl());
        // The opt-out is read from the demo user's preapprovalSubscription setting on the bank.
        assertEquals("", StandInServer.bank().user("demo").settings.get("preapprovalSubscription"));
    }
}
