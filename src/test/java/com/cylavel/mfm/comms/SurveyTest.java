package com.cylavel.mfm.comms;

import android.content.Context;
import android.content.Intent;

import com.cylavel.mfm.accounts.AccountsActivity;
import com.cylavel.mfm.accounts.TransferActivity3;
import com.cylavel.mfm.app_agreement.AppAgreementActivity;
import com.cylavel.mfm.login.LoginActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;
import com.mitetia.sdk.cxMeasure.tracker.app.invite.InviteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SurveyTest {
    @Test
    public void theInstitutionsSurveyIsOfferedAfterTheScreenItNamesAndAnAcceptedInviteIsNotOfferedAgain() {
        // The institution turns its survey on; its survey settings (its assets' ForeSee configuration) invite once the app has
        // launched and transfers were seen.
        AppDriver app = AppDriver.launch();
        StandInServer.iws().setting("foreSeeSurveyEnabled", "Y");
        app.activate(LoginActivity.class);
        app.signIn("demo", "Demo1234");
        app.waitFor(AppAgreementActivity.class);
        app.click(R.id.agreementActivityAcceptButton);
        app.waitFor(AccountsActivity.class);
        app.settle();
        assertTrue(app.describe(), app.current() instanceof AccountsActivity);
        app.menu("Transfers");
        app.waitFor(TransferActivity3.class);
        app.current().onBackPressed();
        app.waitFor(InviteActivity.class);
        app.shows("Would you take a short survey about your experience with the app?");

        // Accepting opens the survey's page, and the SDK keeps the survey as answered: no further invite.
        app.tap("Take the survey");
        Intent survey = app.outside();
        assertEquals(Intent.ACTION_VIEW, survey.getAction());
        assertEquals("app-experience", survey.getData().getQueryParameter("sid"));
        assertEquals("lakeside-mobile", survey.getData().getQueryParameter("cid"));
        app.waitFor(AccountsActivity.class);
        assertTrue(app.current().getSharedPreferences("TrackingState", Context.MODE_PRIVATE)
                .getString("com.mitetia.sdk.tracker.STATE", "").contains("\"answeredSurveyIds\":[\"app-experience\"]"));
        app.menu("Transfers");
        app.waitFor(TransferActivity3.class);
        app.current().onBackPressed();
        assertFalse(app.settle() instanceof InviteActivity);

        // Going from screen to screen stays one session of the app: the SDK counted one launch.
        String state = app.current().getSharedPreferences("TrackingState", Context.MODE_PRIVATE).getString("com.mitetia.sdk.tracker.STATE", "");
        assertTrue(state, state.contains("\"launchCount\":1,"));
    }
}
