/*
 * Checks that eDocuments is gated by its feature agreement. The member's agreement is marked
 * NOT_ACCEPTED on the server before sign-in. Declining returns to accounts and leaves that state
 * unchanged. Accepting opens the eDocuments screen and records the acceptance on the server.
 */
package com.cylavel.mfm.menu;

import static org.junit.Assert.assertEquals;

import com.cylavel.mfm.accounts.AccountsActivity;
import com.cylavel.mfm.edocs.EdocsTabActivity;
import com.cylavel.mfm.feature_agreement.FeatureAgreementViewActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Bank;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FeatureAgreementTest {
    @Test
    public void eDocumentsOpenOnlyAfterItsAgreementIsAccepted() {
        // A member not yet enrolled in eDocuments.
        StandInServer.start();
        Bank.Member member = StandInServer.bank().user(Bank.DEMO_USER).members.get(0);
        // The member object is live server state: setting it before sign-in decides what the app
        // sees, and reading it afterwards shows what the app sent.
        member.agreements.put("EDOCS", "NOT_ACCEPTED");
        AppDriver app = AppDriver.signedIn();
        app.later(1);
        app.menu("eDocuments");
        app.waitFor(FeatureAgreementViewActivity.class);
        app.click(R.id.agreementActivityDeclineButton);
        app.waitFor(AccountsActivity.class);
        // Lets any pending transition run, so the class check below proves nothing else opened
        // after declining.
        app.settle();
        assertEquals(AccountsActivity.class, app.current().getClass());
        assertEquals("NOT_ACCEPTED", member.agreements.get("EDOCS"));

        app.menu("eDocuments");
        app.waitFor(FeatureAgreementViewActivity.class);
        app.click(R.id.agreementActivityAcceptButton);
        app.waitFor(EdocsTabActivity.class);
        // Acceptance is stored as "Accepted", a different string from the NOT_ACCEPTED set up.
        assertEquals("Accepted", member.agreements.get("EDOCS"));
    }
}
