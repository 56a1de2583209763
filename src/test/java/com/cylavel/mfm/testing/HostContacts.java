/*
 * Fakes the device's contacts for tests. install registers this class as the contacts provider and
 * adds a picker activity that answers ACTION_PICK on content URIs under the contacts authority.
 * add stores Data rows in a static list, and query filters that list by contact id. The list holds
 * only the columns that each row names. Only install and add are meant to be called by tests; the
 * resolver calls query.
 */
package com.cylavel.mfm.testing;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's contacts: its contacts app (which picks a contact) and the contacts provider ("com.android.contacts"),
 * serving the data rows a test puts in. It answers the one query an app makes for a picked contact: its Data rows.
 */
public class HostContacts extends ContentProvider {
    /**
     * Each map holds one Data row: column name to value, including contact_id and mimetype. The
     * list is static, so every provider instance reads the same rows, and nothing here removes
     * them.
     */
    private static final List<Map<String, Object>> rows = new ArrayList<>();

    /** The device has a contacts app that picks a contact, and the contacts provider. */
    public static void install() {
        Robolectric.setupContentProvider(HostContacts.class, ContactsContract.AUTHORITY);
        ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // This component only has to exist in the package manager so that resolving a pick intent
        // finds an activity; it has no code behind it.
        ComponentName picker = new ComponentName("com.android.contacts", "com.android.contacts.activities.ContactSelectionActivity");
        pm.addActivityIfNotPresent(picker);
        // The filter needs both the content scheme and the contacts authority, so a pick intent on
        // a contacts URI such as Contacts.CONTENT_URI resolves to the picker.
        IntentFilter pick = new IntentFilter(Intent.ACTION_PICK);
        pick.addDataScheme("content");
        pick.addDataAuthority(ContactsContract.AUTHORITY, null);
        pm.addIntentFilterForActivity(picker, pick);
    }

    /** Adds a data row of the contact: its MIME type, then column names and values. */
    public static void add(long contact, String mimeType, Object... columnsAndValues) {
        Map<String, Object> row = new HashMap<>();
        row.put(ContactsContract.Data.CONTACT_ID, contact);
        row.put(ContactsContract.Data.MIMETYPE, mimeType);
        // Arguments come in name/value pairs, for example add(7, mime, "data1", "Ann") puts
        // data1=Ann. An odd count reads one past the end and throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.put((String) columnsAndValues[i], columnsAndValues[i + 1]);
        }
        rows.add(row);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only the exact Data query "contact_id=?" is served. Any other URI, or the same condition
        // written differently, throws.
        if (!ContactsContract.Data.CONTENT_URI.equals(uri) || !(ContactsContract.Data.CONTACT_ID + "=?").equals(selection)) {
            throw new UnsupportedOperationException("the test's contacts serve a contact's data rows only, not " + uri + " " + selection);
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map<String, Object> row : rows) {
            // Selection arguments are strings, so the stored id is compared as text. Contact 7,
            // stored as a Long, matches "7".
            if (String.valueOf(row.get(ContactsContract.Data.CONTACT_ID)).equals(selectionArgs[0])) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // A column the row never set comes back as null, not as an error.
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
