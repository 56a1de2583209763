package com.cylavel.mfm.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.cylavel.mfm.billpay.BillpayTabsActivity;
import com.cylavel.mfm.billpay.EditPayeeActivity;
import com.cylavel.mfm.billpay.ViewPayeeActivity;
import com.cylavel.mfm.ui.SelectableClearableAutoCompleteTextInput;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Bank;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EditPayeeTest {
    @Test
    public void editsAPayeesNameAndAddress() {
        AppDriver app = AppDriver.signedIn();
        // Opens the menu entry, accepts the bill-pay agreement and registers, ending on the
        // bill-pay tabs.
        app.registerBillPay("Bill Pay");
        app.tab("Payees");
        app.waitForText("City Water");
        // Row 0 is the first payee stored for demo's first member, the same one read back below.
        app.openPayee(0);
        app.action(R.id.actionEditPayee);
        app.waitFor(EditPayeeActivity.class);
        // Before editing, the form must show the payee's current values.
        app.shows("City Water", "88120");
        app.type(R.id.formName, "Metro Water");
        app.type(R.id.formAddr1, "12 Lake Rd");
        app.click(R.id.payeeSubmit);
        // The payee screen shows the saved payee: its new name and address.
        app.waitFor(ViewPayeeActivity.class);
        app.waitForText("12 Lake Rd");
        // The payee screen shows the name in upper case; shows matches substrings
        // case-sensitively, so "Metro Water" would fail here.
        app.shows("METRO WATER");
        app.current().onBackPressed();
        app.waitFor(BillpayTabsActivity.class);
        app.tab("Payees");
        app.waitForText("Metro Water");
        // The toast is checked only after returning to the list, so it must be the latest one
        // shown.
        assertEquals("Metro Water was updated.", ShadowToast.getTextOfLatestToast());
        Bank.Payee stored = StandInServer.bank().user("demo").members.get(0).payees.get(0);
        assertEquals("Metro Water", stored.name);
        assertEquals("12 Lake Rd", stored.details.get("Address1").asText());
        // A link with no payee opens the form empty, to add one: its state field offers the state labels as an edit does.
        app.openLink("ofxclmobile://go?screen=BP%20payee%20edit");
        app.waitFor(EditPayeeActivity.class);
        AutoCompleteTextView state = ((SelectableClearableAutoCompleteTextInput) app.view(R.id.formState)).getAutoCompleteTextView();
        state.requestFocus();
        state.setText("Tex");
        // Settling gives the autocomplete time to filter on the typed text before its adapter is
        // read.
        app.settle();
        ListAdapter offered = state.getAdapter();
        // The null check keeps a missing adapter an assertion failure; the message includes the
        // screen's texts to aid diagnosis.
        assertTrue("no state suggestions on " + app.describe(), offered != null && offered.getCount() == 1);
        assertEquals("TX - Texas", offered.getItem(0));
    }
}
