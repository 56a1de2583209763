package com.cylavel.mfm.comms;

import com.cylavel.mfm.accounts.AccountsActivity;
import com.cylavel.mfm.app_agreement.AppAgreementActivity;
import com.cylavel.mfm.login.LoginActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AccountNameScriptTest {
    @Test
    public void accountsShowTheNamesTheInstitutionsScriptReturns() {
        AppDriver app = AppDriver.launch();
        // Account lists that the app formats itself; the institution's name script (a JavaScript expression).
        StandInServer.iws().setting("accountService3Enabled", "N");
        // For description "Everyday Checking S0010" with idSuffix "0010", this yields "EVERYDAY
        // CHECKING S0010 #0010".
        StandInServer.iws().setting("accountSummaryFormat", "account.description.toUpperCase() + ' #' + account.idSuffix");
        app.activate(LoginActivity.class);
        app.signIn("demo", "Demo1234");
        app.waitFor(AppAgreementActivity.class);
        app.click(R.id.agreementActivityAcceptButton);
        app.waitFor(AccountsActivity.class);
        app.waitForText("EVERYDAY CHECKING S0010 #0010");
        // Savings and a loan are checked as well, so the script is shown to run for every account.
        app.shows("REGULAR SAVINGS S0001 #0001", "AUTO LOAN L0020 #0020");
    }
}
