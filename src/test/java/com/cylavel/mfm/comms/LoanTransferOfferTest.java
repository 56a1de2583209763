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

import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class LoanTransferOfferTest {
    @Test
    public void theLoanTransferOfferShowsAtSignInOpensTheLoanTransferAndOnceDeclinedStaysAway() {
        AppDriver app = AppDriver.launch();
        // The middleware defers the member's loan transfer eligibility to a later request, as it does with the lender's check.
        StandInServer.bank().featureSettings("LOAN_TRANSFER").put("NeedsAdditionalRequest", true);
        app.activate(LoginActivity.class);
        app.signIn("demo", "Demo1234");
        app.waitFor(AppAgreementActivity.class);
        app.click(R.id.agreementActivityAcceptButton);

        // The offer shows once the feature is found eligible; the member ticks "don't show again" and asks to know more.
        String offer = app.current().getString(R.string.buttonTellMore);
        app.waitForText(offer);
        System.out.println("DBG " + app.describe());
        app.check("Don't show again");
        app.tap(offer);
        app.waitFor(LoanTransferTabsActivity.class);

        // At the next sign-in the offer stays away.
        app.signOff();
        app.signIn("demo", "Demo1234");
        app.waitFor(AccountsActivity.class);
        app.later(3);
        assertFalse(app.describe(), app.describe().contains(offer));
    }
}
