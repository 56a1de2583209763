package com.cylavel.mfm.comms;

import android.Manifest;
import android.app.Notification;

import com.cylavel.mfm.accounts.AccountsActivity;
import com.cylavel.mfm.accounts.TransferActivity3;
import com.cylavel.mfm.app_agreement.AppAgreementActivity;
import com.cylavel.mfm.login.LoginActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NudgeTest {
    @Test
    public void theNudgeTheMembersBalanceCallsForShowsAndItsActionOpensTheTransferScreen() throws Exception {
        AppDriver app = AppDriver.launch();
        // The device grants the app's install-time permissions; the institution turns its Eltenix nudges on.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        StandInServer.iws().setting("accountFlag", "Y");
        StandInServer.iws().settingXml("eltenixConfig", "<value>Y</value>");
        app.activate(LoginActivity.class);
        app.signIn("demo", "Demo1234");
        app.waitFor(AppAgreementActivity.class);
        app.click(R.id.agreementActivityAcceptButton);
        app.waitFor(AccountsActivity.class);

        // The nudge server's low-balance campaign ($5,000.00) finds the member's checking account below it and pushes its nudge.
        Notification shown = app.push(StandInServer.bank().nudge("demo", new BigDecimal("5000.00")));
        assertEquals("Low balance", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Everyday Checking is down to $3,952.12. Move money from savings?",
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Tapping it opens the screen its action names.
        app.openLink(Shadows.shadowOf(shown.contentIntent).getSavedIntent().getDataString());
        app.waitFor(TransferActivity3.class);

        // Two nudges that only open the app: tapping the first leaves the second's tap working.
        Map<String, String> launch = new HashMap<>(StandInServer.bank().nudge("demo", new BigDecimal("5000.00")));
        launch.put("url", "null");
        Notification first = app.push(launch);
        launch.put("", launch.get("") + "1"); // another nudge id
        Notification second = app.push(launch);
        first.contentIntent.send();
        second.contentIntent.send();
    }
}
