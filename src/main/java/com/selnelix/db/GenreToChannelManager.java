/*
 * Keeps a list of channel ids for each genre key in the "GenreToChannel" table, packing each list
 * into a single BLOB column. put writes a row by trying an update first and falling back to an
 * insert, so it can be called again for the same genre. getAllGenreToCh reads all rows back,
 * unpacks each BLOB and returns the results in a map keyed by genre key. Packing and unpacking
 * rely on the paired Strings helpers convertIntArrayToBytes and convertBytesToIntArray.
 */
package com.selnelix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnelix.epg.GenreToChInfo;
import com.selnelix.util.AppLog;
import com.selnelix.util.Strings;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class GenreToChannelManager extends BaseDBManager {
	public static final String GENRE_TO_CHANNEL_TABLE = "GenreToChannel";

	private static final String DROP_GENRE_TO_CHANNEL_TABLE = "drop table " + GENRE_TO_CHANNEL_TABLE;
	private static final String SELECT_ALL_GENRE_TO_CHANNEL = "SELECT * FROM " + GenreToChannelManager.GENRE_TO_CHANNEL_TABLE;

	private static final String GENRE_TO_CHANNEL_KEY = "GenreToChannel_key";
	private static final String GENRE_TO_CHANNEL_ARRAY = "GenreToChannel_Array";

	private enum GenreToChannelColumns {
		GENRE_TO_CHANNEL_KEY,
		GENRE_TO_CHANNEL_ARRAY
	}

	public GenreToChannelManager(Context context, String databaseName) {
		super(context, databaseName);
	}

	public static String getCreateTableSql()
	{
		String createTableSql = "";
		createTableSql += "CREATE TABLE ";
		createTableSql += GENRE_TO_CHANNEL_TABLE + " (";

		createTableSql += GENRE_TO_CHANNEL_KEY + " TEXT PRIMARY KEY,";
		createTableSql += GENRE_TO_CHANNEL_ARRAY + " BLOB);";

		return createTableSql;
	}

	public boolean put(GenreToChInfo gtchInfo) {
		ContentValues cvs = genContentValues(gtchInfo);
		// The insert runs only when update returns false, which keeps the primary key unique when
		// a genre's channel list is written again.
		if (update(gtchInfo, cvs)) {
			return true;
		}

		return insert(gtchInfo, cvs);
	}

	private ContentValues genContentValues(GenreToChInfo gtchInfo) {
		ContentValues values = new ContentValues();

		// The whole id list becomes one byte array; reading it back needs convertBytesToIntArray,
		// which yields the ids as strings.
		byte[] channelIdArrayBuffer = Strings.convertIntArrayToBytes(gtchInfo
				.getChannelIdArray());
		values.put(GENRE_TO_CHANNEL_KEY, gtchInfo.getGenreKey());
		values.put(GENRE_TO_CHANNEL_ARRAY, channelIdArrayBuffer);

		return values;
	}

	private boolean update(GenreToChInfo gtchInfo, ContentValues values) {
		// The where argument is built with String.valueOf, so the key is matched as text against
		// the TEXT primary key.
		String where = GENRE_TO_CHANNEL_KEY + "=?";
		return super.update(GENRE_TO_CHANNEL_TABLE, values, where,
				new String[] { String.valueOf(gtchInfo.getGenreKey()) });
	}

	private boolean insert(GenreToChInfo gtchInfo, ContentValues values) {
		return super.insert(GENRE_TO_CHANNEL_TABLE, null, values);
	}

	public LinkedHashMap<String, GenreToChInfo> getAllGenreToCh() {
		LinkedHashMap<String, GenreToChInfo> map = new LinkedHashMap<String, GenreToChInfo>();
		GenreToChInfo genreToInfo;

		Cursor c = null;
		SQLiteDatabase rdb = null;

		try {
			rdb = getReadDB();
			c = rdb.rawQuery(SELECT_ALL_GENRE_TO_CHANNEL, null);
			c.moveToFirst();

			// No rows gives null, not an empty map. The finally block still closes the cursor and
			// the database on this early return.
			if (c.getCount() <= 0 || c.getColumnCount() <= 0) {
				AppLog.d("Data Not Found");
				return null;
			}

			for (int i = 0; i < c.getCount(); i++) {
				// Columns are read by enum ordinal, which must match the CREATE TABLE order: the
				// key at 0 and the array at 1.
				ArrayList<String> channelIdArray = Strings.convertBytesToIntArray(c
						.getBlob(GenreToChannelColumns.GENRE_TO_CHANNEL_ARRAY.ordinal())); // chArray

				genreToInfo = new GenreToChInfo(c.getString(GenreToChannelColumns.GENRE_TO_CHANNEL_KEY
						.ordinal()), channelIdArray);

				map.put(c.getString(GenreToChannelColumns.GENRE_TO_CHANNEL_KEY.ordinal()), genreToInfo);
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
		super.clear(GENRE_TO_CHANNEL_TABLE);
	}

	public void dropTable() {
		super.dropTable(GENRE_TO_CHANNEL_TABLE);
	}
}
