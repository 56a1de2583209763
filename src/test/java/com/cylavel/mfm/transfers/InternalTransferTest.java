package com.cylavel.mfm.transfers;

import com.cylavel.mfm.accounts.AccountsActivity;
import com.cylavel.mfm.accounts.TransferActivity3;
import com.cylavel.mfm.accounts.TransferConfirmActivity3;
import com.cylavel.mfm.accounts.TransferStatusActivity3;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import stubs.server.Bank;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class InternalTransferTest {
    @Test
    public void transferBetweenOwnAccountsMovesTheMoney() {
        AppDriver app = AppDriver.signedIn();
        Bank.Account checking = StandInServer.bank().user("demo").members.get(0).accounts.get(0);
        Bank.Account loan = StandInServer.bank().user("demo").members.get(0).accounts.get(2);
        // The loan's balance rises by the payment, so it is held as a negative number: -5,000.00
        // becomes -4,936.80.
        BigDecimal amount = new BigDecimal("63.20"), checkingAfter = checking.balance.subtract(amount), loanAfter = loan.balance.add(amount);
        app.menu("Transfers");
        app.waitFor(TransferActivity3.class);
        app.choose(R.id.fromDropdown, "Everyday Checking");
        // A loan is paid a regular payment, its payoff or an amount of the member's own.
        app.choose(R.id.toDropdown, "Auto Loan");
        // This picks the member's own amount from the loan options, so the typed 63.20 is the
        // amount sent.
        app.check("Other amount");
        app.type(R.id.amountEditText, "63.20");
        app.type(R.id.memoEditText, "Rent share");
        app.click(R.id.submitButton);

        app.waitFor(TransferConfirmActivity3.class);
        app.shows("Everyday Checking", "Auto Loan", "$63.20", "Rent share");
        // A user reads the confirmation a moment; the host's clock stands still otherwise, and the accounts loaded after the transfer would carry the first load's time.
        app.later(1);
        app.click(R.id.TransferConfirmActivityConfirmButton);

        app.waitFor(TransferStatusActivity3.class);
        app.shows("Transfer complete", "$63.20");
        assertEquals(checkingAfter, checking.balance);
        assertEquals(loanAfter, loan.balance);

        app.tap("Back to accounts");
        app.waitFor(AccountsActivity.class);
        // The list shows each balance with a dollar sign and grouping, so 1234.5 appears as
        // $1,234.50. The loan's balance is negated first, so it shows as a positive sum owed.
        app.waitForText(new DecimalFormat("$#,##0.00").format(checkingAfter));
        app.waitForText(new DecimalFormat("$#,##0.00").format(loanAfter.negate()));
    }
}
