package com.selnelix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.selnelix.util.AppLog;

/**
 * Base of the table managers. Each manager opens the database through its own OpenDbHelper.
 *
 * Outside a transaction every write opens the database and closes it again. Between
 * beginTranscation and endTranscation all writes of this manager (insert, insertAsTranscation,
 * update, clear, dropTable) run on the one open database, which stays open until
 * endTranscation commits and closes it.
 */
public abstract class BaseDBManager {

    private final OpenDbHelper dbHelper;

    // The database of the open transaction, null when none is open
    private SQLiteDatabase transactionDB = null;

    public BaseDBManager(Context context, String dbName) {
        dbHelper = new OpenDbHelper(context, dbName);
    }

    /**
     * The caller closes the returned database.
     */
    protected SQLiteDatabase getReadDB() {
        return dbHelper.getReadableDatabase();
    }

    /**
     * The caller closes the returned database.
     */
    protected SQLiteDatabase getWriteDB() {
        return dbHelper.getWritableDatabase();
    }

    private SQLiteDatabase openForWrite() {
        return (transactionDB != null) ? transactionDB : getWriteDB();
    }

    private void release(SQLiteDatabase db) {
        if (db != null && db != transactionDB)
            db.close();
    }

    /**
     * Returns false when the row was not added, e.g. when its primary key already exists.
     */
    protected boolean insert(String table, String nullColumnHack, ContentValues values) {
        SQLiteDatabase db = null;
        try {
            db = openForWrite();
            return db.insert(table, nullColumnHack, values) != -1;
        } catch (SQLException e) {
            AppLog.d(e.getMessage());
            return false;
        } finally {
            release(db);
        }
    }

    /**
     * Insert for use between beginTranscation and endTranscation; outside a transaction it is a
     * plain insert.
     */
    protected boolean insertAsTranscation(String table, String nullColumnHack, ContentValues values) {
        return insert(table, nullColumnHack, values);
    }

    /**
     * Returns true when at least one row was changed.
     */
    protected boolean update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = null;
        try {
            db = openForWrite();
            return db.update(table, values, whereClause, whereArgs) > 0;
        } catch (SQLException e) {
            AppLog.d(e.getMessage());
            return false;
        } finally {
            release(db);
        }
    }

    /**
     * Deletes every row of the table.
     */
    protected void clear(String table) {
        SQLiteDatabase db = null;
        try {
            db = openForWrite();
            db.delete(table, null, null);
        } catch (SQLException e) {
            AppLog.d(e.getMessage());
        } finally {
            release(db);
        }
    }

    protected void dropTable(String table) {
        SQLiteDatabase db = null;
        try {
            db = openForWrite();
            db.execSQL("DROP TABLE IF EXISTS " + table);
        } catch (SQLException e) {
            AppLog.d(e.getMessage());
        } finally {
            release(db);
        }
    }

    /**
     * Opens the database and starts a transaction. A second call before endTranscation does
     * nothing.
     */
    public void beginTranscation() {
        if (transactionDB != null)
            return;
        transactionDB = getWriteDB();
        transactionDB.beginTransaction();
    }

    /**
     * Commits the open transaction and closes its database. Does nothing when none is open.
     */
    public void endTranscation() {
        if (transactionDB == null)
            return;
        SQLiteDatabase db = transactionDB;
        transactionDB = null;
        try {
            db.setTransactionSuccessful();
            db.endTransaction();
        } finally {
            db.close();
        }
    }

    /**
     * Ends an open transaction, then closes the helper.
     */
    public void close() {
        endTranscation();
        dbHelper.close();
    }
}
