package com.cylavel.mfm.transfers;

import com.cylavel.mfm.loan_transfer.EnterManuallyActivity;
import com.cylavel.mfm.loan_transfer.LoanTransferConfirmActivity;
import com.cylavel.mfm.loan_transfer.LoanTransferStatusActivity;
import com.cylavel.mfm.loan_transfer.LoanTransferTabsActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoanTransferTest {
    @Test
    public void movesALoanInFromAnotherLender() {
        AppDriver app = AppDriver.signedIn();
        app.menu("Loan Transfer");
        app.waitFor(LoanTransferTabsActivity.class);
        // The loan at another lender, entered by hand, moves into the member's auto loan.
        app.click(R.id.enterManually);
        app.waitFor(EnterManuallyActivity.class);
        app.type(R.id.amount, "4200.00");
        app.type(R.id.institutionName, "Northway Bank");
        app.type(R.id.department, "Loan Payments");
        app.type(R.id.street, "200 Main Street");
        app.type(R.id.city, "Duluth");
        app.type(R.id.state, "Minnesota");
        app.type(R.id.zip, "55802");
        app.type(R.id.accountNumber, "77881234");
        app.type(R.id.confirmAccountNumber, "77881234");
        app.choose(R.id.account, "Auto Loan");
        // The two pickers use labels that differ only in case: Auto Loan is the member's account
        // to pay into and Auto loan is the kind of loan. Each is chosen by its exact text.
        app.choose(R.id.fromAccount, "Auto loan");
        app.click(R.id.continueButton);
        app.waitFor(LoanTransferConfirmActivity.class);
        app.shows("Auto Loan", "$4,200.00", "Northway Bank", "77881234");
        app.click(R.id.submitButton);
        app.waitFor(LoanTransferStatusActivity.class);
        // The status shows city and zip together on one line; the state typed above is not among
        // the checked texts.
        app.shows("Transfer submitted", "Auto Loan", "$4,200.00", "Northway Bank", "200 Main Street", "Duluth 55802");
        app.tap("Another request");
        app.waitFor(LoanTransferTabsActivity.class);
        app.tab("History");
        app.pullToRefresh(R.id.swipeRefreshLayout);
        // The service keeps the request: the history lists it, pending.
        app.waitForText("Pending");
        app.shows("Northway Bank", "$4,200.00");
    }
}
