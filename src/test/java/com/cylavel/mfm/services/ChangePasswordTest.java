/*
 * Changes the sign-in password from the menu and proves the change took effect. The first attempt
 * uses a new password with no digit and must be refused with an error on the new-password field.
 * The second attempt, with a digit, returns to the accounts screen. After sign-out the app is
 * launched again: the old password "Demo1234" must fail and the new one must sign in.
 */
package com.cylavel.mfm.services;

import static org.junit.Assert.assertEquals;

import com.cylavel.mfm.accounts.AccountsActivity;
import com.cylavel.mfm.change_password.ChangePasswordActivity;
import com.cylavel.mfm.login.LoginActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
    @Test
    public void newPasswordSignsInAndTheOldOneNoLonger() {
        AppDriver app = AppDriver.signedIn();
        app.menu("Change Password");
        app.waitFor(ChangePasswordActivity.class);
        app.waitForText("At least one number");
        // A password without a number breaks the institution's rules: the server refuses it on its field.
        app.type(R.id.currentPasswordField, "Demo1234");
        app.type(R.id.newPasswordField, "HarborRoad");
        app.type(R.id.confirmNewPasswordField, "HarborRoad");
        app.click(R.id.submitButton);
        // Waiting for the text lets the refusal reach the screen, and the assertion then pins the
        // error to the new-password field.
        app.waitForText("The new password does not meet the password rules.");
        assertEquals("The new password does not meet the password rules.",
                String.valueOf(app.<TextInputLayout>view(R.id.newPasswordField).getError()));

        app.type(R.id.newPasswordField, "Harbor2027");
        app.type(R.id.confirmNewPasswordField, "Harbor2027");
        app.click(R.id.submitButton);
        app.waitFor(AccountsActivity.class);

        app.menu("Sign Out");
        app.tap("OK");
        app.settle();
        // Signing out leaves the app; the user starts it again from the launcher.
        app = AppDriver.launch();
        app.waitFor(LoginActivity.class);
        app.signIn("demo", "Demo1234");
        app.waitForText("The user ID or password is not correct.");
        // OK closes the wrong-password message so the login screen can take the next attempt.
        app.tap("OK");
        app.waitFor(LoginActivity.class);
        app.signIn("demo", "Harbor2027");
        app.waitFor(AccountsActivity.class);
    }
}
