package com.cylavel.mfm.transfers;

import com.cylavel.mfm.accounts.TransferActivity3;
import com.cylavel.mfm.accounts.TransferConfirmActivity3;
import com.cylavel.mfm.accounts.TransferStatusActivity3;
import com.cylavel.mfm.layered_security.OtpActivity;
import com.cylavel.mfm.layered_security.SelectVerificationMethodActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.mfm.ui.FloatingLabelTextInput;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import stubs.server.Bank;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StepUpTransferTest {
    @Test
    public void largeTransferAsksForAPasscodeAndGoesThroughWithTheRightOne() {
        AppDriver app = AppDriver.signedIn();
        Bank.Account savings = StandInServer.bank().user("demo").members.get(0).accounts.get(1);
        BigDecimal savingsAfter = savings.balance.subtract(new BigDecimal("1500.00"));
        app.menu("Transfers");
        app.waitFor(TransferActivity3.class);
        app.choose(R.id.fromDropdown, "Regular Savings");
        app.choose(R.id.toDropdown, "Everyday Checking");
        app.type(R.id.amountEditText, "1500.00");
        app.click(R.id.submitButton);
        app.waitFor(TransferConfirmActivity3.class);
        app.click(R.id.TransferConfirmActivityConfirmButton);

        // Above $1,000.00 the stand-in asks for a step-up: a passcode sent by email.
        app.waitFor(SelectVerificationMethodActivity.class);
        app.tap("OTP_EMAIL");
        app.waitFor(OtpActivity.class);
        enterCode(app, false);
        app.waitForText("The code is not valid. You have 2 attempts left.");
        app.tap("OK");
        // Back on the passcode screen, the right code lets the transfer through.
        app.waitFor(OtpActivity.class);
        enterCode(app, true);

        app.waitFor(TransferStatusActivity3.class);
        app.shows("Transfer complete", "$1,500.00");
        assertEquals(savingsAfter, savings.balance);
    }

    /** Types the passcode the stand-in sent by email, or with {@code right} false the same code with its last digit changed, and submits it. */
    private static void enterCode(AppDriver app, boolean right) {
        // Waiting for the masked email address makes sure the passcode was sent before lastPin is
        // read.
        app.waitForText("a***@mail.example");
        String sent = StandInServer.bank().lastPin();
        // A wrong code differs only in its last digit: 482917 becomes 482910, and a last 0 becomes
        // 1, so the code always changes.
        String code = right ? sent : sent.substring(0, sent.length() - 1) + (sent.charAt(sent.length() - 1) == '0' ? '1' : '0');
        FloatingLabelTextInput field = app.view(R.id.enterCodeField);
        field.getEditText().requestFocus();
        app.type(R.id.enterCodeField, code);
        app.click(R.id.submitButton);
    }
}
