// Stand-in for the transport library's schema manager that the lone factory in the tree builds: the
// helper of the transport's event database, opened by name and schema version. The library's own
// class is package-private elsewhere, so it can't be reached from here; nothing in the app reads
// this database, so it creates no tables.
package com.google.android.datatransport.runtime.scheduling.factory;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class n extends SQLiteOpenHelper {
    public n(Context context, String databaseName, int schemaVersion) {
        super(context, databaseName, null, schemaVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
