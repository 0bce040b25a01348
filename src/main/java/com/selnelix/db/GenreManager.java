/*
 * Stores genre records in the SQLite "Genre" table and reads them back, using the database access
 * inherited from BaseDBManager. put turns a GenreInfo into ContentValues and inserts it as a new
 * row, without trying an update first. getAllGenre reads every row back by column position into a
 * map keyed by genre key. The column order in the table definition and in GenreColumns must stay
 * the same, because the reads depend on it.
 */
package com.selnelix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnelix.epg.GenreInfo;
import com.selnelix.util.AppLog;

import java.util.LinkedHashMap;

public class GenreManager extends BaseDBManager {
	public static final String GENRE_TABLE = "Genre";

	private static final String DROP_GENRE_TABLE = "drop table " + GENRE_TABLE;
	private static final String SELECT_ALL_GENRE = "SELECT * FROM " + GenreManager.GENRE_TABLE;

	// GenreInfo
	private static final String GENRE_KEY = "genre_key";
	private static final String GENRE_NAME_EN = "genre_name_en";
	private static final String GENRE_NAME_ZH = "genre_name_zh";
	private static final String GENRE_ID = "genre_id";
	private static final String GENRE_IDX = "genre_Idx";

	/**
	 * Each ordinal stands for a column position in the SELECT * result, which follows the CREATE
	 * TABLE order, so GENRE_KEY is 0 and GENRE_IDX is 4. Adding or reordering a column needs the
	 * same change here and in getCreateTableSql.
	 */
	private enum GenreColumns {
		GENRE_KEY,
		GENRE_NAME_EN,
		GENRE_NAME_ZH,
		GENRE_ID,
		GENRE_IDX
	}


	public GenreManager(Context context, String databaseName) {
		super(context, databaseName);
	}

	public static String getCreateTableSql()
	{
		String createTableSql = "";
		createTableSql += "CREATE TABLE ";
		createTableSql += GENRE_TABLE + " (";

		createTableSql += GENRE_KEY + " TEXT PRIMARY KEY,";
		createTableSql += GENRE_NAME_EN + " TEXT,";
		createTableSql += GENRE_NAME_ZH + " TEXT,";
		createTableSql += GENRE_ID + " TEXT,";
		createTableSql += GENRE_IDX + " INTEGER);";
		return createTableSql;
	}

	public boolean put(GenreInfo ginfo) {
		ContentValues cvs = genContentValues(ginfo);
		return insert(ginfo, cvs);
	}

	private ContentValues genContentValues(GenreInfo ginfo) {
		ContentValues values = new ContentValues();

		// GenreInfo
		values.put(GENRE_KEY, ginfo.getGenreKey());
		// Null or empty names are left out of the values, so the inserted row holds NULL in that
		// column rather than an empty string.
		if ((ginfo.getNameEN() != null) && !(ginfo.getNameEN().contentEquals(""))) {
			values.put(GENRE_NAME_EN, ginfo.getNameEN());
		}
		if ((ginfo.getNameZH() != null) && !(ginfo.getNameZH().contentEquals(""))) {
			values.put(GENRE_NAME_ZH, ginfo.getNameZH());
		}
		values.put(GENRE_ID, ginfo.getId());
		values.put(GENRE_IDX, ginfo.getGenreIdx());

		return values;
	}

	private boolean insert(GenreInfo ginfo, ContentValues cvs) {
		return super.insert(GENRE_TABLE, null, cvs);
	}

	public LinkedHashMap<String, GenreInfo> getAllGenre() {
		LinkedHashMap<String, GenreInfo> map = new LinkedHashMap<String, GenreInfo>();
		Cursor c = null;
		SQLiteDatabase rdb = null;
		try {
			rdb = getReadDB();
			c = rdb.rawQuery(SELECT_ALL_GENRE, null);
			c.moveToFirst();
			// An empty table gives null rather than an empty map, so callers must check for null.
			// The finally block still closes the cursor and the database on this early return.
			if (c.getCount() <= 0 || c.getColumnCount() <= 0) {
				AppLog.d("Data Not Found");
				return null;
			}

			for (int i = 0; i < c.getCount(); i++) {
				GenreInfo genreInfo;
				// GENRE_IDX is stored as INTEGER but read with getString, which gives SQLite's
				// text form; for example, 7 comes back as "7".
				genreInfo = new GenreInfo(
						c.getString(GenreColumns.GENRE_KEY.ordinal()), 			// GenreKey
						c.getString(GenreColumns.GENRE_NAME_EN.ordinal()), 		// GenreNameEN
						c.getString(GenreColumns.GENRE_NAME_ZH.ordinal()), 		// GenreNameZH
						c.getString(GenreColumns.GENRE_ID.ordinal()), 			// GenreId
						c.getString(GenreColumns.GENRE_IDX.ordinal()) 			// GenreIdx
						);

				map.put(c.getString(GenreColumns.GENRE_KEY.ordinal()), genreInfo);
				c.moveToNext();
			}
		} finally {
			if (c != null) {
				c.close();
			}
			if (rdb != null) {
				rdb.close();
			}
		}
		return map;
	}

	public void clear() {
		super.clear(GENRE_TABLE);
	}

	public void dropTable() {
		super.dropTable(GENRE_TABLE);
	}
}
