/*
 * Signs in with a profile due for confirmation, edits it, then confirms it. The flag is put on the
 * server user before signIn, so sign-in passes through the agreement screen to the confirmation
 * screen. The edit first submits an empty e-mail, which must be refused on that field, then a
 * valid one. The confirmation screen must show the new address, the formatted phone and the
 * e-mail, and confirming leads to accounts and sets profileConfirmed.
 */
package com.cylavel.mfm.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.cylavel.mfm.accounts.AccountsActivity;
import com.cylavel.mfm.app_agreement.AppAgreementActivity;
import com.cylavel.mfm.personal_profile.PersonalProfileConfirmActivity;
import com.cylavel.mfm.personal_profile.PersonalProfileEditActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Bank;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PersonalProfileTest {
    @Test
    public void profileDueForConfirmationIsEditedThenConfirmed() {
        AppDriver app = AppDriver.atLogin();
        Bank.User demo = StandInServer.bank().user("demo");
        // This is why the test starts at login rather than signed in: the flag has to be on the
        // user before signIn runs.
        demo.settings.put("profileConfirmDue", "Y");
        app.signIn("demo", "Demo1234");
        app.waitFor(AppAgreementActivity.class);
        app.click(R.id.agreementActivityAcceptButton);
        app.waitFor(PersonalProfileConfirmActivity.class);
        app.waitForText("12 Lake Street, Lakeside, MN 55000");

        app.click(R.id.editButton);
        app.waitFor(PersonalProfileEditActivity.class);
        app.type(R.id.primaryAddressLine1Field, "40 Harbor Road");
        app.type(R.id.mobilePhoneNumberField, "5550199876");
        // Without an e-mail address the update is refused and the field says why.
        app.type(R.id.primaryEmailAddressField, "");
        app.click(R.id.submitButton);
        app.waitForText("Enter a valid email address.");
        assertEquals("Enter a valid email address.", String.valueOf(app.<TextInputLayout>view(R.id.primaryEmailAddressField).getError()));
        app.type(R.id.primaryEmailAddressField, "alex@harbor.example");
        app.click(R.id.submitButton);

        app.waitFor(PersonalProfileConfirmActivity.class);
        // Only the first address line was changed, so the city, state and postcode stay as before.
        app.waitForText("40 Harbor Road, Lakeside, MN 55000");
        // The ten digits typed as "5550199876" must come back formatted as "(555) 019-9876".
        app.shows("(555) 019-9876", "alex@harbor.example");
        // The update carries no name: the member's name stays.
        assertEquals("Alex Jordan", demo.profile.at("/UserName/FirstName").asText() + " " + demo.profile.at("/UserName/LastName").asText());
        app.click(R.id.confirmButton);
        app.waitFor(AccountsActivity.class);
        // Only the presence of profileConfirmed is checked, not its value.
        assertNotNull(demo.settings.get("profileConfirmed"));
    }
}
