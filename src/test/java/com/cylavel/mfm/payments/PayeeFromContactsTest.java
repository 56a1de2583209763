/*
 * Adds a bill-pay payee by importing a device contact that has two phone numbers. HostContacts
 * installs contact rows for contact id 7. StandInServer is started and its BILLPAY settings enable
 * import from contacts before the app signs in. The test plays Android's part itself: it grants
 * READ_CONTACTS, delivers the permission result, and answers the pick intent with that contact's
 * URI. The member then chooses the home number, fills in the pay account and saves, and the list,
 * the payee view and the server record are all checked.
 */
package com.cylavel.mfm.payments;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.widget.ListView;
import android.widget.TextView;

import com.cylavel.mfm.billpay.AddPayeeActivity;
import com.cylavel.mfm.billpay.BillpayTabsActivity;
import com.cylavel.mfm.billpay.SelectContactDetailsActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.mfm.testing.HostContacts;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PayeeFromContactsTest {
    @Test
    public void addsAPayeeFromAContactChoosingOneOfItsTwoPhones() {
        // The phone's contacts: Dana Whitfield, with a mobile and a home number and one address.
        HostContacts.install();
        // Every row uses contact id 7, the id later appended to Contacts.CONTENT_URI in the pick
        // result, so all four rows belong to the one contact that is picked.
        HostContacts.add(7, StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME, "Dana", StructuredName.FAMILY_NAME, "Whitfield");
        HostContacts.add(7, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "(612) 555-0101", Phone.TYPE, Phone.TYPE_MOBILE);
        HostContacts.add(7, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "(612) 555-0144", Phone.TYPE, Phone.TYPE_HOME);
        HostContacts.add(7, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.STREET, "22 Elm Street", StructuredPostal.CITY, "Lakeside",
                StructuredPostal.REGION, "MN", StructuredPostal.POSTCODE, "55401", StructuredPostal.FORMATTED_ADDRESS, "22 Elm Street, Lakeside, MN 55401");
        // The credit union lets members add payees from their contacts.
        StandInServer.start();
        StandInServer.bank().featureSettings("BILLPAY").putObject("BillPaySettings").put("IsImportPayeeFromContactEnabled", true);
        AppDriver app = AppDriver.signedIn();
        app.registerBillPay("Bill Pay");
        app.tab("Payees");
        app.waitForText("City Water");
        app.click(R.id.floatingActionButton);
        AddPayeeActivity addPayee = app.waitFor(AddPayeeActivity.class);
        app.click(R.id.importContactButton);
        // Android asks for the contacts permission and the member allows it; the contacts app opens and the member picks Dana.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The request code is taken from the last permission request the activity made, so the
        // result matches whatever code AddPayeeActivity used. The grant array mirrors the grant
        // already given to the application just above.
        addPayee.onRequestPermissionsResult(Shadows.shadowOf(addPayee).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        // step lets the activity act on the permission result. The pick intent it starts is then
        // read through outside().
        app.step();
        assertEquals(Intent.ACTION_PICK, app.outside().getAction());
        // The result data is the contact URI with id 7, matching the HostContacts rows.
        Shadows.shadowOf(addPayee).receiveResult(app.outside(), Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, 7)));
        // Two numbers: the member chooses the home one.
        app.waitFor(SelectContactDetailsActivity.class);
        app.check("(612) 555-0144");
        app.click(R.id.confirmButton);
        app.waitFor(AddPayeeActivity.class);
        // The form shows the chosen number as digits only, "6125550144", and the region "MN" as
        // "MN - Minnesota".
        app.shows("Dana Whitfield", "6125550144", "22 Elm Street", "MN - Minnesota");
        app.type(R.id.formPayAcct, "RENT-12");
        app.click(R.id.payeeSubmit);
        app.waitFor(BillpayTabsActivity.class);
        app.tab("Payees");
        // Dana is listed after the stand-in's two payees; her details show the chosen number.
        ListView payees = app.openPayee(2);
        assertEquals("Dana Whitfield", ((TextView) payees.getChildAt(2).findViewById(R.id.payee_name)).getText().toString());
        app.shows("DANA WHITFIELD", "(612) 555-0144", "Lakeside, MN 55401");
        assertEquals("6125550144", StandInServer.bank().user("demo").members.get(0).payees.get(2).details.get("Phone").asText());
    }
}
