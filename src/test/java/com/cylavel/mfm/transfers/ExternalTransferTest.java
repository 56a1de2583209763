package com.cylavel.mfm.transfers;

import com.cylavel.mfm.eft.ConfirmAccountActivity;
import com.cylavel.mfm.eft.EftDatePickerActivity;
import com.cylavel.mfm.eft.EftTabsActivity;
import com.cylavel.mfm.eft.TransferInfoActivity;
import com.cylavel.mfm.eft.EftTransferConfirmActivity;
import com.cylavel.mfm.eft.EftTransferStatusActivity;
import com.cylavel.mfm.eft.LinkAccountActivity;
import com.cylavel.mfm.eft.LinkAccountSuccessActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.time.DayOfWeek;
import java.time.LocalDate;

import stubs.server.Bank;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ExternalTransferTest {
    @Test
    public void linkAnOutsideAccountAndTransferToIt() {
        // The institution lets a transfer be set for a later day (one-time, not repeating).
        StandInServer.start();
        StandInServer.iws().eftSchedulingMode("scheduled_one_time");
        AppDriver app = AppDriver.signedIn();
        Bank.Account checking = StandInServer.bank().user("demo").members.get(0).accounts.get(0);
        // Expected balance is fixed up front: a starting 1000.00 gives 800.00. It is checked after
        // the first transfer and again at the end.
        BigDecimal checkingAfter = checking.balance.subtract(new BigDecimal("200.00"));
        app.menu("External Transfers");
        app.waitFor(EftTabsActivity.class);
        app.tab("Link account");
        app.waitForText("Linked accounts");
        app.click(R.id.linkAccountButton);
        app.waitFor(LinkAccountActivity.class);
        app.type(R.id.bankNameField, "Lakeview Credit Union");
        app.type(R.id.routingNumberField, "021000021");
        app.type(R.id.accountNumberField, "55504321");
        app.choose(R.id.accountTypeField, "Checking");
        app.click(R.id.submitButton);
        app.waitFor(LinkAccountSuccessActivity.class);
        app.click(R.id.submitButton);
        app.waitFor(EftTabsActivity.class);

        // The member reads the two trial deposits at the other bank and confirms the account with them.
        BigDecimal[] deposits = StandInServer.bank().trialDeposits("55504321");
        // The new account is listed by its masked number, the last four digits of the 55504321
        // typed above.
        app.tap("****4321");
        app.waitFor(ConfirmAccountActivity.class);
        // toPlainString keeps the amount out of exponent form, which BigDecimal.toString can
        // produce.
        app.type(R.id.amount1, deposits[0].toPlainString());
        app.type(R.id.amount2, deposits[1].toPlainString());
        app.click(R.id.submitButton);
        app.waitFor(EftTabsActivity.class);

        app.tab("New");
        app.choose(R.id.fromDropdownField, "Everyday Checking");
        app.choose(R.id.toDropdownField, "****4321");
        app.type(R.id.amountField, "200.00");
        app.type(R.id.memoField, "Rent");
        // The date picker opens on the first day the transfer can go: today.
        app.click(R.id.startDateField);
        app.waitFor(EftDatePickerActivity.class);
        // Done is pressed without choosing a day, so the start date stays at the picker's default.
        app.click(R.id.doneButton);
        app.waitFor(EftTabsActivity.class);
        app.click(R.id.submitButton);
        app.waitFor(EftTransferConfirmActivity.class);
        // The terms check box toggles on a tap (no click listener of its own).
        app.tap(app.<android.widget.CheckBox>view(R.id.termsAndConditionsField));
        app.click(R.id.confirmButton);
        // Sent today: the member's side is posted at once.
        app.waitFor(EftTransferStatusActivity.class);
        app.shows("Success", "Everyday Checking", "Lakeview Credit Union Checking", "$200.00");
        // BigDecimal equals also compares scale, so 800.00 and 800.0 would differ; subtracting
        // "200.00" keeps two decimal places.
        assertEquals(checkingAfter, checking.balance);
        app.tap("Another transaction");
        app.waitFor(EftTabsActivity.class);
        // The review tab lists the transfer; its details show where it went from and to, and that it was sent.
        app.tab("Review");
        app.tap("Everyday Checking S0010");
        app.waitFor(TransferInfoActivity.class);
        app.shows("$200.00", "Rent");
        assertEquals("Sent", app.<android.widget.TextView>view(R.id.statusField).getText().toString());
        assertEquals("Everyday Checking S0010", app.<android.widget.TextView>view(R.id.accountFromField).getText().toString());
        assertEquals("Lakeview Credit Union Checking", app.<android.widget.TextView>view(R.id.accountToField).getText().toString());

        // A transfer set for the next weekday waits; the member cancels it from its details.
        LocalDate later = LocalDate.now().plusDays(1);
        // Skips weekend days: from a Friday, tomorrow is Saturday, then Sunday, so the date lands
        // on Monday. From a Saturday, tomorrow is Sunday, so it also lands on Monday.
        while (later.getDayOfWeek() == DayOfWeek.SATURDAY || later.getDayOfWeek() == DayOfWeek.SUNDAY) {
            later = later.plusDays(1);
        }
        // Back from the transfer details returns to the tabs screen.
        app.current().onBackPressed();
        app.waitFor(EftTabsActivity.class);
        app.tab("New");
        app.choose(R.id.fromDropdownField, "Everyday Checking");
        app.choose(R.id.toDropdownField, "****4321");
        app.type(R.id.amountField, "50.00");
        app.click(R.id.startDateField);
        app.waitFor(EftDatePickerActivity.class);
        // Unlike the first transfer, a day is picked here, so this one does not go out today.
        app.tapDay(later);
        app.click(R.id.doneButton);
        app.waitFor(EftTabsActivity.class);
        app.click(R.id.submitButton);
        app.waitFor(EftTransferConfirmActivity.class);
        app.tap(app.<android.widget.CheckBox>view(R.id.termsAndConditionsField));
        app.click(R.id.confirmButton);
        app.waitFor(EftTransferStatusActivity.class);
        app.tap("Another transaction");
        app.waitFor(EftTabsActivity.class);
        app.tab("Review");
        // The row is found by its amount, which tells it apart from the earlier $200.00 transfer.
        app.tap("$50.00");
        app.waitFor(TransferInfoActivity.class);
        assertEquals("Scheduled", app.<android.widget.TextView>view(R.id.statusField).getText().toString());
        app.click(R.id.cancelAllButton);
        // Answers the confirmation prompt that cancelling opens.
        app.tap("Yes");
        app.waitFor(EftTabsActivity.class);
        // The transfer is opened again from the list to read its new status.
        app.tap("$50.00");
        app.waitFor(TransferInfoActivity.class);
        assertEquals("Canceled", app.<android.widget.TextView>view(R.id.statusField).getText().toString());
        // The balance still matches the value after the first transfer, so the cancelled $50.00
        // was never taken from checking.
        assertEquals(checkingAfter, checking.balance);
    }
}
