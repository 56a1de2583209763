// Stand-in: androidx.slice SliceProvider (slice-core is not served), the ContentProvider a slice host binds.
package androidx.slice;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * This stub has no call(), which the library class uses to bind slices for hosts, so only a direct
 * call reaches onBindSlice.
 */
public abstract class SliceProvider extends ContentProvider {
    public static final String SLICE_TYPE = "vnd.android.slice";

    public abstract boolean onCreateSliceProvider();

    public abstract Slice onBindSlice(Uri sliceUri);

    @Override
    public final boolean onCreate() {
        return onCreateSliceProvider();
    }

    @Override
    public final String getType(Uri uri) {
        return SLICE_TYPE;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
