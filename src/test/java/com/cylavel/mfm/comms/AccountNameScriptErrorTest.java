package com.cylavel.mfm.comms;

import com.cylavel.mfm.accounts.AccountsActivity;
import com.cylavel.mfm.app_agreement.AppAgreementActivity;
import com.cylavel.mfm.login.LoginActivity;
import com.cylavel.mfm.script.ScriptErrorReporter;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountNameScriptErrorTest {
    @Test
    public void aNameScriptWithAnErrorFallsBackToTheDescriptionsAndIsReported() {
        AppDriver app = AppDriver.launch();
        // The institution's name script reads a field accounts don't have.
        StandInServer.iws().setting("accountService3Enabled", "N");
        // Calling toUpperCase on a field the account lacks raises a TypeError inside the script.
        StandInServer.iws().setting("accountSummaryFormat", "account.nickname.toUpperCase()");
        app.activate(LoginActivity.class);
        app.signIn("demo", "Demo1234");
        app.waitFor(AppAgreementActivity.class);
        app.click(R.id.agreementActivityAcceptButton);
        app.waitFor(AccountsActivity.class);
        // The accounts still show, under their plain descriptions.
        app.waitForText("Everyday Checking S0010");
        // Balances still show, so only the naming fell back, not the whole list.
        app.shows("$3,952.12", "Regular Savings S0001");
        // The joined messages double as the assertion's failure text.
        String reported = String.join("\n", ScriptErrorReporter.getMessages());
        assertTrue(reported, reported.contains("TypeError") && reported.contains("toUpperCase"));
    }
}
