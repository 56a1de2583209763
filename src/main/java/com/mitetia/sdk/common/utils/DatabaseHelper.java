package com.mitetia.sdk.common.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mitetia.sdk.common.SdkLogger;
import com.mitetia.sdk.common.analytics.SdkFacade;
import com.mitetia.sdk.common.payload.ExceptionEvent;
import com.mitetia.sdk.common.constants.LogTags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base for SDK SQLite helpers. Insert, query and delete errors are reported to SdkFacade and
 * turned into -1, empty lists or false instead of being thrown.
 */
public abstract class DatabaseHelper extends SQLiteOpenHelper
{
  public static final String CREATE_TABLE_TEMPLATE = "CREATE TABLE IF NOT EXISTS %s (%s);";
  public static final String FOREIGN_KEY_TEMPLATE = "FOREIGN KEY (%s) REFERENCES %s (%s) ON DELETE CASCADE";
  public static final String COLUMN_TEMPLATE = "%s %s";

  /**
   * Create a helper object to create, open, and/or manage a database.
   * The database is not actually created or opened until one of
   * {@link #getWritableDatabase} or {@link #getReadableDatabase} is called.
   *
   * @param context to use to open or create the database
   * @param name    of the database file, or null for an in-memory database
   * @param factory to use for creating cursor objects, or null for the default
   * @param version number of the database (starting at 1); if the database is older,
   *                {@link #onUpgrade} will be used to upgrade the database; if the database is
   *                newer, {@link #onDowngrade} will be used to downgrade the database
   */
  public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
  {
    super(context, name, factory, version);
  }

  /**
   * Create a helper object to create, open, and/or manage a database.
   * This method always returns very quickly.  The database is not actually
   * created or opened until one of {@link #getWritableDatabase} or
   * {@link #getReadableDatabase} is called.
   *
   * @param context      to use to open or create the database
   * @param name         of the database file, or null for an in-memory database
   * @param factory      to use for creating cursor objects, or null for the default
   * @param version      number of the database (starting at 1); if the database is older,
   *                     {@link #onUpgrade} will be used to upgrade the database; if the database is
   *                     newer, {@link #onDowngrade} will be used to downgrade the database
   * @param errorHandler the {@link DatabaseErrorHandler} to be used when sqlite reports database
   *                     corruption, or null to use the default error handler.
   */
  public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler)
  {
    super(context, name, factory, version, errorHandler);
  }


  /**
   * Read column with type checking
   * @param cursor query cursor
   * @param index column index
   * @return column content read and type casted, or null for an unknown type
   */
  private Object readColumn(Cursor cursor, int index)
  {
    // Integer columns are read with getInt, so 64-bit values are truncated. Float columns come
    // back as Float. An unknown type gives null.
    Object result = null;
    switch (cursor.getType(index))
    {
      case Cursor.FIELD_TYPE_NULL:
        result = null;
        break;
      case Cursor.FIELD_TYPE_FLOAT:
        result = cursor.getFloat(index);
        break;
      case Cursor.FIELD_TYPE_INTEGER:
        result = cursor.getInt(index);
        break;
      case Cursor.FIELD_TYPE_STRING:
        result = cursor.getString(index);
        break;
      case Cursor.FIELD_TYPE_BLOB:
        result = cursor.getBlob(index);
        break;
      default: break;
    }
    return result;
  }

  /**
   * Insert row into specified database table
   *
   * @param tablename string name of the database table
   * @param cv        ContentValues object storing column string key and value pair.
   * @return new row id, return -1 if insertion fails.
   */
  protected long insertRow(String tablename, ContentValues cv)
  {
    long rowId;
    try
    {
      SQLiteDatabase db = getWritableDatabase();
      rowId = db.insert(tablename, null, cv);
    }
    catch (Exception ex)
    {
      rowId = -1;
      SdkFacade.reportClientError(new ExceptionEvent(ex, true));
    }

    return rowId;
  }

  /**
   * Returns a foreign key clause
   * @param idColumn name of the reference key column in the current table
   * @param refTable name of the foreign table that holds reference
   * @param refColumn name of the reference column in the foreign table
   * @return FOREIGN KEY REFERENCES clause
   */
  protected String foreignKeyClause(String idColumn, String refTable, String refColumn)
  {
    return String.format(FOREIGN_KEY_TEMPLATE, idColumn, refTable, refColumn);
  }

  protected ArrayList<String> queryColumn(SQLiteDatabase db, String tableName, String column, String whereClause, String orderByClause)
  {
    return queryRows(db, tableName, column, whereClause, new String[]{orderByClause});
  }

  /**
   * Query rows from table
   *
   * @param db          sqlite databse
   * @param tableName   name of the table
   * @param column      column used for selection and ordering, or null to read all rows unordered
   * @param whereClause value the column must equal, or null
   * @param orderBy     names of the columns to read
   * @return an array list where each index is a row of elements.
   */
  protected <T> ArrayList<T> queryRows(SQLiteDatabase db, String tableName, String column, String whereClause, String[] orderBy)
  {
    ArrayList<T> rows = new ArrayList<>();
    final List<String> orderByList = new ArrayList<>();
    Collections.addAll(orderByList, orderBy);
    // The orderBy array is really the projection, and column is both the WHERE column and the
    // ORDER BY. Example: column "id" with whereClause "5" gives selection "id=?" and argument "5".
    // A null column reads all rows unordered. try-with-resources closes the cursor.
    try (Cursor cursorN = db.query(tableName, orderByList.toArray(new String[orderByList.size()]), column == null ? null : column + (whereClause != null ? "=?" : ""), whereClause != null ? new String[]{whereClause} : null, null, null, column))
    {
      SdkLogger.logWhenEnabled(SdkLogger.LogLevel.DEBUG, LogTags.PERSISTENCE, "Found " + cursorN.getCount() + " item" + (cursorN.getCount() != 1 ? "s:" : ":"));
      if (cursorN.getCount() > 0)
      {
        cursorN.moveToFirst();
        do
        {
          // More than one selected column gives a List<Object> per row. A single column gives its
          // String value per row, so T must match the branch taken.
          if (orderBy.length > 1)
          {
            readRowValues(orderBy.length, rows, cursorN);
          }
          else
          {
            readSingleColumn(rows, cursorN);
          }
        }
        while (cursorN.moveToNext());
      }
    }
    catch (Exception ex)
    {
      SdkFacade.reportClientError(new ExceptionEvent(ex, true));
    }
    return rows;
  }

  /**
   * Read data from sql query cursor into an array list of row values
   * @param columnSize size of selected columns
   * @param rows result array list of row values
   * @param cursor sql query cursor from execution or database table
   * @param <T> generic type of row values
   */
  protected  <T> void readRowValues(int columnSize, ArrayList<T> rows, Cursor cursor){
    ArrayList<Object> row = new ArrayList<>();
    for( int i = 0; i < columnSize; i++)
    {
      row.add(readColumn(cursor, i));
    }
    rows.add((T)row);
    // Logs the second column as a string, which requires at least two columns.
    SdkLogger.logWhenEnabled(SdkLogger.LogLevel.DEBUG, LogTags.PERSISTENCE, cursor.getString(1));
  }

  protected <T> void readSingleColumn(ArrayList<T> rows, Cursor cursor){
    rows.add((T)cursor.getString(0));
    SdkLogger.logWhenEnabled(SdkLogger.LogLevel.DEBUG, LogTags.PERSISTENCE, cursor.getString(0));
  }

  protected boolean deleteAll(SQLiteDatabase db, String tableName)
  {
    boolean isSuccess = true;
    try
    {
      // The "1" where-clause makes delete report the number of rows removed. The count is not used
      // here.
      db.delete(tableName, "1", null);
    }
    catch (Exception ex)
    {
      isSuccess = false;
      SdkFacade.reportClientError(new ExceptionEvent(ex, true));
    }
    return isSuccess;
  }

  protected String createTableSql(String tableName, String columns) 
  {
    return String.format(CREATE_TABLE_TEMPLATE, tableName, columns);
  }

}
