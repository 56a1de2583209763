/*
 * Builds the pick-contact intent and reads the data rows of a picked contact. query takes the
 * contact URI that a pick returns, gets its id, and runs one query on the Data table filtered to
 * that contact, handing each row to the reader. The intent and the availability flag are fixed
 * when the class loads, so the flag is false if the app context was not set yet.
 */
package com.cylavel.common.android;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.cylavel.common.lang.function.Consumer2;

/** Picking a contact and reading its data rows. */
public final class ContactsIntents {
    private ContactsIntents() {
    }

    public static final Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
    /**
     * Both names refer to the same Intent object as pickContactIntent, so a change made through
     * one shows in all three.
     */
    public static final Intent PICK_CONTACT_INTENT = pickContactIntent;
    public static final Intent PICK_CONTACT = pickContactIntent;

    /** Some app on the device can pick a contact. */
    public static final boolean contactsAvailable = AppContextHolder.context != null
            && pickContactIntent.resolveActivity(AppContextHolder.context.getPackageManager()) != null;

    /** Reads each data row of the picked contact with the given columns. */
    public static void query(Uri contactUri, String[] projection, Consumer2<Cursor> rowReader) {
        // parseId reads the URI's last path segment as a number and throws when that segment is
        // not numeric.
        long contactId = ContentUris.parseId(contactUri);
        // The id is bound to the ? placeholder rather than joined into the selection.
        // try-with-resources closes the cursor even when the reader throws.
        try (Cursor c = AppContextHolder.context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection,
                ContactsContract.Data.CONTACT_ID + "=?", new String[]{String.valueOf(contactId)}, null)) {
            // A null cursor means the reader is never called.
            if (c != null)
                while (c.moveToNext())
                    rowReader.accept(c);
        }
    }

    public static void queryContacts(Uri contactUri, String[] projection, Consumer2<Cursor> rowReader) {
        query(contactUri, projection, rowReader);
    }
}
