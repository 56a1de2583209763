package com.cylavel.mfm.comms;

import com.cylavel.mfm.accounts.AccountsActivity;
import com.cylavel.mfm.accounts.TransferActivity3;
import com.cylavel.mfm.app_agreement.AppAgreementActivity;
import com.cylavel.mfm.login.LoginActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class InAppNoticesTest {
    @Test
    public void noticesShowAtSignInAfterItAndOnEnteringAFeatureAndASeenNoticeGoes() {
        AppDriver app = AppDriver.launch();
        // The institution's pop-up notices, a rating prompt due at the first sign-in, e-bill notices, and a notice and a pop-up for transfers.
        StandInServer.iws().settingXml("popUpNotifications", "<message>Branches close early on Friday.</message><message>Try the new budget tool.</message>");
        // Logins set to 1 makes the prompt due at this first sign-in. The other thresholds and the
        // postpone days only shape later prompts.
        StandInServer.iws().settingXml("ratingConfig", "<enabled>Y</enabled><daysSinceFirstLogin>30</daysSinceFirstLogin><logins>1</logins><logoffs>10</logoffs>"
                + "<postponeDays>7</postponeDays><title>Enjoying the app?</title><message>Please rate us.</message><okLabel>Rate</okLabel>"
                + "<postponeLabel>Later</postponeLabel><cancelLabel>No thanks</cancelLabel>");
        StandInServer.iws().settingXml("messages", "<config><enabled>Y</enabled></config>");
        // HideNotificationsOnEnter is what makes the final check expect the transfer notice to be
        // gone.
        StandInServer.bank().featureSettings("TRANSFER").put("HideNotificationsOnEnter", true)
                .putObject("PostEnterPopup").put("Title", "Transfer limits").put("Message", "Savings allow six transfers a month.").put("PopupType", "Message");
        StandInServer.bank().featureSettings("TRANSFER").putArray("Notifications").addObject()
                .put("Text", "Set up automatic transfers").put("Link", "go?screen=Transfer");
        app.activate(LoginActivity.class);

        // The first notice shows when the member signs in; the sign-in goes on once it is dismissed.
        app.signIn("demo", "Demo1234");
        // Only the first of the two pop-up notices is awaited here; the sign-in continues once it
        // is dismissed.
        app.waitForText("Branches close early on Friday.");
        app.tap("OK");
        app.waitFor(AppAgreementActivity.class);
        app.click(R.id.agreementActivityAcceptButton);
        app.waitForText("Please rate us.");
        // "Later" postpones the prompt rather than declining it.
        app.tap("Later");
        app.waitFor(AccountsActivity.class);
        app.waitForText("Set up automatic transfers");
        // The e-bill notice comes from the messages setting enabled above.
        app.shows("You have 1 new e-bill.");

        // The feature's notice opens it, and its pop-up shows on entering it.
        app.tap("Set up automatic transfers");
        // The entry pop-up shows before the transfer screen itself.
        app.waitForText("Savings allow six transfers a month.");
        app.tap("OK");
        app.waitFor(TransferActivity3.class);
        app.current().onBackPressed();
        app.waitFor(AccountsActivity.class);
        // Settling lets the accounts screen refresh its notices before the absence is checked.
        app.settle();
        assertFalse(app.describe(), app.describe().contains("Set up automatic transfers"));
    }
}
