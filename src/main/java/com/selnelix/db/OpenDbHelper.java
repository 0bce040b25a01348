/*
 * Opens the application's SQLite database at schema version 3 and builds or migrates its tables. A
 * new database gets every table from the managers' getCreateTableSql in onCreate and needs no
 * upgrade. An existing database at an older version goes through onUpgrade, whose steps depend on
 * the old version number.
 */
package com.selnelix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selnelix.util.AppLog;

public class OpenDbHelper extends SQLiteOpenHelper {
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, passing the
	 * old and new values.
	 */
	private static final int DATABASE_VERSION = 3;

	public OpenDbHelper(Context context, String databaseName) {
		super(context, databaseName, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(ProgramManager.getCreateTableSql());
		db.execSQL(SynopsisManager.getCreateTableSql());
		db.execSQL(GenreManager.getCreateTableSql());
		db.execSQL(ChannelManager.getCreateTableSql());
		db.execSQL(GenreToChannelManager.getCreateTableSql());
		db.execSQL(ProgramNotificationManager.getCreateTableSql());
		db.execSQL(SettingManager.getCreateTableSql());
		db.execSQL(VodPagesManager.getCreateTableSql());
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		AppLog.d("Upgrade db from version " + oldVersion + " to " + newVersion);
		
		// Only a version 1 database takes this step. It adds the VodPages table and drops and
		// recreates Synopsis, so existing synopsis rows are lost. A version 1 database also passes
		// the next check, so an upgrade from 1 to 3 runs both blocks in order, while an upgrade
		// from 2 to 3 runs only the second.
		if(oldVersion == 1 && newVersion > 1) {

			AppLog.d("Upgrade db case 1.");
			
			db.beginTransaction();
				db.execSQL(VodPagesManager.getCreateTableSql());
				db.execSQL(SynopsisManager.getDropTableSql());
				db.execSQL(SynopsisManager.getCreateTableSql());
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		
		
		if(oldVersion < 3 && newVersion == 3) {

			AppLog.d("Upgrade db program table start...");
			
			db.beginTransaction();
				
				// Rebuild the Program table with the new columns, keeping the existing rows
				String SQL_RENAME_TO_TEMP = "ALTER TABLE Program RENAME TO Program_temp";
				
				// The new Program columns are written out here, separately from
				// ProgramManager.getCreateTableSql. Upgraded and newly created databases match
				// only while both lists agree.
				String SQL_CREATE_PROGRAM = "";
				SQL_CREATE_PROGRAM += "CREATE TABLE IF NOT EXISTS ";
				SQL_CREATE_PROGRAM += "Program(";
				
				SQL_CREATE_PROGRAM += "key  TEXT PRIMARY KEY, ";
				SQL_CREATE_PROGRAM += "id INTEGER ,";
				SQL_CREATE_PROGRAM += "name_en TEXT ,";
				SQL_CREATE_PROGRAM += "name_zh TEXT ,";
				SQL_CREATE_PROGRAM += "date TEXT , ";
				SQL_CREATE_PROGRAM += "startTime TEXT , ";
				SQL_CREATE_PROGRAM += "endTime TEXT ,";
				SQL_CREATE_PROGRAM += "start INTEGER, ";
				SQL_CREATE_PROGRAM += "end INTEGER, ";
				SQL_CREATE_PROGRAM += "duration INTEGER,  ";
				
				SQL_CREATE_PROGRAM += "recordable TEXT , ";
				SQL_CREATE_PROGRAM += "vimProgramId TEXT , ";
				SQL_CREATE_PROGRAM += "npvrProg TEXT ";
				SQL_CREATE_PROGRAM += ")";
				
				// Only the ten columns that existed before are copied; recordable, vimProgramId
				// and npvrProg start as NULL in every copied row.
				String SQL_INSERT_INTO_PROGRAM = "";
				SQL_INSERT_INTO_PROGRAM += "INSERT INTO Program";
				SQL_INSERT_INTO_PROGRAM += "(";
				SQL_INSERT_INTO_PROGRAM += "key, id, name_en, name_zh, date, startTime, endTime, start, end, duration ";
				SQL_INSERT_INTO_PROGRAM += " ) ";
				SQL_INSERT_INTO_PROGRAM += " SELECT key, id, name_en, name_zh, date, startTime, endTime, start, end, duration  ";
				SQL_INSERT_INTO_PROGRAM += " FROM Program_temp";
				
				String SQL_DROP_TEMP = "DROP TABLE Program_temp";
				
				// The rename must come first, because while Program still exists, CREATE TABLE IF
				// NOT EXISTS would do nothing.
				db.execSQL(SQL_RENAME_TO_TEMP);
				db.execSQL(SQL_CREATE_PROGRAM);
				db.execSQL(SQL_INSERT_INTO_PROGRAM);
				db.execSQL(SQL_DROP_TEMP);
				
			db.setTransactionSuccessful();
			db.endTransaction();
			
			AppLog.d("Upgrade db case 2 : program table end...");
		}
		
		AppLog.d("Upgrade db end.");
	}
}
