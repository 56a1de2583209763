/*
 * Persists events in one SQLite table keyed by each event's eventId, with the event stored as Gson
 * JSON. Payloads are stored and deleted as their event lists only; loadPayload rebuilds the
 * envelope from the Context and refills it with every row that still parses, purging rows that do
 * not. Single inserts through insertEvent check the row id against an environment limit and clear
 * the table when that limit is reached. Database errors in the bulk methods are reported through
 * SdkFacade and give a false result instead of propagating.
 */
package com.mitetia.sdk.common.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mitetia.sdk.common.SdkLogger;
import com.mitetia.sdk.common.constants.LogTags;
import com.mitetia.sdk.common.environment.Environment;
import com.mitetia.sdk.common.environment.BaseEnvironment.EnvironmentKey;
import com.mitetia.sdk.common.analytics.SdkFacade;
import com.mitetia.sdk.common.payload.BaseEvent;
import com.mitetia.sdk.common.payload.ExceptionEvent;
import com.mitetia.sdk.common.payload.IngestionPayload;
import com.mitetia.sdk.common.payload.TypedEvent;
import com.mitetia.sdk.common.serialization.EventJson;
import com.mitetia.sdk.common.utils.DatabaseHelper;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Database helper for stored events.
 */
public class SqliteEventStore extends DatabaseHelper implements EventStore {
    private static final String DATABASE_NAME = "ForeSee-EventLogging";
    /**
     * Raising this needs a new branch in onUpgrade, which throws for any version pair other than 1
     * to 2.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String TABLE_NAME = "Events";
    private static final String COLUMN_EVENT_ID = "EventId";
    /**
     * The unique constraint makes a second insert with the same eventId fail.
     */
    private static final String EVENT_ID_COLUMN_TYPE = "TEXT not null unique";
    private static final String COLUMN_EVENT_JSON = "EventJson";
    private static final String TEXT_COLUMN_TYPE = "TEXT";

    public SqliteEventStore(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String columnSql;
        try {
            // Yields "EventId TEXT not null unique, EventJson TEXT".
            columnSql = buildColumnDefinitions(TABLE_NAME);
            sqLiteDatabase.execSQL(createTableSql(TABLE_NAME, columnSql));
        } catch (Exception e) {
            // The error is reported and swallowed, so the open completes without the Events table.
            SdkFacade.reportClientError(new ExceptionEvent(e, true));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Locale.CANADA only fixes how the version numbers are formatted in this debug message.
        SdkLogger.logWhenEnabled(SdkLogger.LogLevel.DEBUG, LogTags.PERSISTENCE,
                String.format(Locale.CANADA, "Upgrading %s from v%d to v%d", sqLiteDatabase.toString(),
                        oldVersion, newVersion));
        // Only the upgrade from v1 to v2 is supported; it clears all stored events.
        if (oldVersion != 1 || newVersion != 2) {
            throw new IllegalArgumentException("You've added a new version of the database in " +
                    "SQLPersister.java and must implement onUpgrade");
        } else {
            deleteAll(sqLiteDatabase, TABLE_NAME);
        }
    }

    private String buildColumnDefinitions(String tableName) {
        StringBuilder sqlColumnDefinition = new StringBuilder();
        // Any other table name gives an empty column list.
        if (tableName.equals(TABLE_NAME)) {
            sqlColumnDefinition.append(String.format("%s %s", COLUMN_EVENT_ID, EVENT_ID_COLUMN_TYPE));
            sqlColumnDefinition.append(", ");
            sqlColumnDefinition.append(String.format("%s %s", COLUMN_EVENT_JSON, TEXT_COLUMN_TYPE));
        }
        return sqlColumnDefinition.toString();
    }

    @Override
    public boolean persistPayload(IngestionPayload payload) {
        // Only the events are written; the envelope fields are rebuilt when the payload is loaded.
        return saveEvents(payload.getEvents());
    }

    @Override
    public IngestionPayload loadPayload(Context context) {
        ArrayList<BaseEvent> events = loadEvents();
        // Construction can throw IllegalStateException when no tracking context exists; by then
        // loadEvents has already purged unreadable rows.
        IngestionPayload ingestionPayload = new IngestionPayload(context);
        for (BaseEvent event : events) {
            ingestionPayload.addEvent(event);
        }
        return ingestionPayload;
    }

    @Override
    public boolean saveEvent(BaseEvent event) {
        return insertEvent(event);
    }

    @Override
    public boolean deletePayload(IngestionPayload payload) {
        return deleteEvents(payload.getEvents());
    }

    /**
     * Unlike insertEvent, bulk saves skip the overflow check. The result is true only if every
     * insert succeeded, so an empty list gives true, and one duplicate eventId among ten events
     * gives false while the other nine stay stored.
     */
    public boolean saveEvents(ArrayList<BaseEvent> eventList) {
        boolean result = false;
        try {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            boolean allInserted = true;
            for (BaseEvent event : eventList) {
                // Uses the same Gson setup and BaseEvent.class target that loadEvents uses to read
                // rows back.
                String eventJson = EventJson.getGsonWithType().toJson(event, BaseEvent.class);
                SdkLogger.logWhenEnabled(SdkLogger.LogLevel.DEBUG, LogTags.PERSISTENCE, eventJson);
                ContentValues contentValues = new ContentValues();
                contentValues.put(COLUMN_EVENT_ID, event.eventId);
                contentValues.put(COLUMN_EVENT_JSON, eventJson);
                // SQLiteDatabase.insert returns -1 on failure, so a failed insert clears
                // allInserted.
                if (sqLiteDatabase.insert(TABLE_NAME, COLUMN_EVENT_ID + "=?",
                        contentValues) == -1) {
                    allInserted = false;
                }
            }
            result = allInserted;
        } catch (Exception e) {
            SdkFacade.reportClientError(new ExceptionEvent(e, true));
        }
        return result;
    }

    /**
     * An event with no matching row deletes zero rows and makes the result false, but the
     * remaining events are still deleted.
     */
    public boolean deleteEvents(ArrayList<BaseEvent> eventIdList) {
        boolean result = false;
        try {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            boolean allDeleted = true;
            for (BaseEvent event : eventIdList) {
                String whereArgs[] = {"" + event.eventId};
                if (sqLiteDatabase.delete(TABLE_NAME, COLUMN_EVENT_ID + "=?", whereArgs) ==
                        0) {
                    allDeleted = false;
                }
            }
            result = allDeleted;
        } catch (Exception e) {
            SdkFacade.reportClientError(new ExceptionEvent(e, true));
        }
        return result;
    }

    /**
     * Matches on the full JSON text, so it can remove rows that no longer parse into an event.
     * Identical JSON in several rows removes all of them in one call.
     */
    public boolean deleteByJson(ArrayList<String> eventJsonList) {
        boolean result = false;
        try {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            boolean allDeleted = true;
            for (String eventJson : eventJsonList) {
                String whereArgs[] = {"" + eventJson};
                if (sqLiteDatabase.delete(TABLE_NAME, COLUMN_EVENT_JSON + "=?", whereArgs) == 0) {
                    allDeleted = false;
                }
            }
            result = allDeleted;
        } catch (Exception e) {
            SdkFacade.reportClientError(new ExceptionEvent(e, true));
        }
        return result;
    }

    /**
     * Returns true when insertRow gave a non-negative row id, even if the overflow reset then
     * cleared that row.
     */
    public boolean insertEvent(BaseEvent event) {
        String eventJson = EventJson.getGsonWithType().toJson(event, BaseEvent.class);
        SdkLogger.logWhenEnabled(SdkLogger.LogLevel.DEBUG, LogTags.PERSISTENCE, eventJson);
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_EVENT_ID, event.eventId);
        contentValues.put(COLUMN_EVENT_JSON, eventJson);
        long insertedRow = insertRow(TABLE_NAME, contentValues);
        // When the store overflows it is cleared and an overflow event is recorded instead
        if (insertedRow >= Environment.getAsLong(EnvironmentKey.FORESEE_DB_OVERFLOW_LIMIT) && resetEvents()) {
            // The recorded quantity is the row id that reached the limit. For example, with a
            // limit of 500 reached at row 500, the cleared rows are replaced by one
            // DatabaseOverflow event with fs_quantity 500.0.
            insertEvent(new TypedEvent(TypedEvent.SdkEventType.DatabaseOverflow)
                    .putMetric("fs_quantity", Double.valueOf(insertedRow)));
        }
        return insertedRow >= 0;
    }

    @Override
    public boolean resetEvents() {
        // Unlike the bulk methods, this lets exceptions from opening or clearing the database
        // propagate to the caller.
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        return deleteAll(sqLiteDatabase, TABLE_NAME);
    }

    /**
     * @return ArrayList<BaseEvent> containing the events present in the database.
     */
    public ArrayList<BaseEvent> loadEvents() {
        BaseEvent event;
        SdkLogger.logWhenEnabled(SdkLogger.LogLevel.DEBUG, LogTags.PERSISTENCE, "Retrieving all " +
                "events from database");
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        // Reads only the JSON column of every row, since the eventId is not needed to rebuild an
        // event.
        ArrayList<String> eventJsonList = queryColumn(sqLiteDatabase, TABLE_NAME, null, null,
                COLUMN_EVENT_JSON);
        ArrayList<BaseEvent> eventList = new ArrayList<>();
        ArrayList<String> deleteEventJsonList = new ArrayList<>();
        for (String eventJson : eventJsonList) {
            event = null;
            //If this throws an exception the event json is invalid and should be purged
            try {
                // Parse errors are ignored here. A row that fails to parse or parses to null is
                // queued for deletion instead of aborting the load.
                event = EventJson.getGsonWithType().fromJson(eventJson, BaseEvent.class);
            } catch (Exception ignored) {
            }
            if (event == null) {
                deleteEventJsonList.add(eventJson);
            } else {
                eventList.add(event);
            }
        }
        // Purges the unreadable rows so later loads do not meet them again. Its result is ignored,
        // and an empty list deletes nothing.
        deleteByJson(deleteEventJsonList);
        return eventList;
    }
}
