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
public class AccountNameScriptTest {
    @Test
    public void accountsShowTheNamesTheInstitutionsScriptReturnsAndAFailingLineIsReported() {
        AppDriver app = AppDriver.launch();
        // Account lists that the app formats itself; the institution's name script (a JavaScript expression) and a second line whose script calls a field accounts lack.
        StandInServer.iws().setting("accountService3Enabled", "N");
        StandInServer.iws().setting("accountSummaryFormat", "account.description.toUpperCase() + ' #' + account.idSuffix");
        StandInServer.iws().setting("accountLine1Format", "account.nickname.trim()");
        app.activate(LoginActivity.class);
        app.signIn("demo", "Demo1234");
        app.waitFor(AppAgreementActivity.class);
        app.click(R.id.agreementActivityAcceptButton);
        app.waitFor(AccountsActivity.class);
        app.waitForText("EVERYDAY CHECKING S0010 #0010");
        app.shows("REGULAR SAVINGS S0001 #0001", "AUTO LOAN L0020 #0020");
        String reported = String.join("\n", ScriptErrorReporter.getMessages());
        assertTrue(reported, reported.contains("TypeError") && reported.contains("trim"));
    }
}
