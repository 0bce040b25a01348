/*
 * Keeps program guide entries for channels in one SQLite table whose primary key is a text key,
 * and reads them back by key, by channel and day, or all at once. Writes go through put, which
 * builds ContentValues, tries an update by key and falls back to a transactional insert in the
 * base class. Day queries turn a day offset into millisecond bounds, and checkProgramsExist
 * decides whether a channel's rows cover that whole day; getPrograms and checkMissingChannelID
 * both rely on that test. Readers find columns by position through the Columns enum, so its order
 * must match the CREATE TABLE statement. Each public reader opens its own database handle and
 * closes it before returning.
 */
package com.selnelix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.selnelix.base.Settings;
import com.selnelix.epg.DailyProgramInMultiChsInfo;
import com.selnelix.epg.DailyProgramInSingleChInfo;
import com.selnelix.util.AppLog;
import com.selnelix.util.Strings;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Column-name constants below are shared by the schema, the ContentValues writer and the
 * hand-built SQL, so a rename must be made here only.
 */
public class ProgramManager extends BaseDBManager {
	// Table Names
	private static final String PROGRAM_TABLE = "Program";

	// Common column names
	private static final String PROGRAM_KEY = "key";
	/**
	 * Stored as TEXT; no query in this class filters on it, the day window uses the millisecond
	 * columns instead.
	 */
	private static final String PROGRAM_DATE = "date";
	
	private static final String PROGRAM_ID = "id";

	private static final String PROGRAM_NAME_EN = "name_en";
	private static final String PROGRAM_NAME_ZH = "name_zh";
	/**
	 * Display-time text columns; only start and end below take part in time-range SQL.
	 */
	private static final String PROGRAM_START_TIME = "startTime";
	private static final String PROGRAM_END_TIME = "endTime";
	//In millisecond(ms). Used to filter out programs of certain time range
	private static final String PROGRAM_START = "start";
	private static final String PROGRAM_END = "end";
	
	private static final String PROGRAM_DURATION = "duration";
	
	private static final String RECORDABLE = "recordable";
	
	private static final String ISNPVR = "isNpvr";
	
	private static final String VIMPROGRAMID = "vimProgramId";
	
	private static final String NPVRPROG = "npvrProg";

	// Table creation sql statement
	public static String getCreateTableSql() {
		String CREATE_PROGRAM_TABLE = "CREATE TABLE "
				+ PROGRAM_TABLE + " (";
		// Text primary key gives at most one row per program key, which is what lets put treat an
		// update that reports false as a new program and fall back to an insert.
		CREATE_PROGRAM_TABLE += PROGRAM_KEY + " TEXT PRIMARY KEY,";


		CREATE_PROGRAM_TABLE += PROGRAM_ID + " INTEGER,";
		
		CREATE_PROGRAM_TABLE += PROGRAM_NAME_EN + " TEXT,";

		CREATE_PROGRAM_TABLE += PROGRAM_NAME_ZH + " TEXT,";
		
		CREATE_PROGRAM_TABLE += PROGRAM_DATE + " TEXT,";

		CREATE_PROGRAM_TABLE += PROGRAM_START_TIME + " TEXT,";

		CREATE_PROGRAM_TABLE += PROGRAM_END_TIME + " TEXT,";
		
		// INTEGER affinity matters here: getTimeRangeCondition compares these columns against long
		// literals, and checkProgramsExist reads them with getLong.
		CREATE_PROGRAM_TABLE += PROGRAM_START + " INTEGER,";

		CREATE_PROGRAM_TABLE += PROGRAM_END + " INTEGER,";

		CREATE_PROGRAM_TABLE += PROGRAM_DURATION + " INTEGER,";
		
		CREATE_PROGRAM_TABLE += RECORDABLE + " TEXT,";
		
		CREATE_PROGRAM_TABLE += VIMPROGRAMID + " TEXT, ";
		
		CREATE_PROGRAM_TABLE += NPVRPROG + " TEXT";
		
		// Column order in this statement is the contract for SELECT * readers, which index columns
		// by Columns ordinal; a new column must be added at the same position in both places.
		CREATE_PROGRAM_TABLE += ");";
		return CREATE_PROGRAM_TABLE;
	}
	
	public ProgramManager(Context context, String path) {
		super(context, path);
	}

	private static final String DROP_PROGRAM_TABLE = "drop table " + PROGRAM_TABLE;
	
	/**
	 * Has no ORDER BY, so getAllPrograms keeps whatever row order SQLite returns.
	 */
	private static final String SELECT_ALL_PROGRAMS = "SELECT * FROM " + PROGRAM_TABLE;
	
	//Put program into the database. if it exists, update the old one.
	public boolean put(DailyProgramInSingleChInfo channelInfo) {

		// Values are built once and reused for both the update attempt and the insert fallback.
		ContentValues contentValues = genContentValues(channelInfo);

		if (update(channelInfo, contentValues)) {
			return true;
		} else {
			// Reached when the keyed update reports false; the insert goes through the base
			// class's transactional path rather than the plain insert helper.
			return insertAsTranscation(channelInfo, contentValues);
		}
	}
	
	private ContentValues genContentValues(DailyProgramInSingleChInfo channelInfo) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(PROGRAM_KEY, channelInfo.getKey());
		contentValues.put(PROGRAM_ID, channelInfo.getId());
		
		// A null or empty name is left out of the values entirely, so an update keeps the stored
		// name for that language, and an insert leaves the column NULL, which the "<> ''" filter
		// in checkProgramsExist never matches.
		if (channelInfo.getNameEN() != null 
				&& !channelInfo.getNameEN().contentEquals(""))
			contentValues.put(PROGRAM_NAME_EN, channelInfo.getNameEN());
		
		if (channelInfo.getNameZH() != null 
				&& !channelInfo.getNameZH().contentEquals(""))
			contentValues.put(PROGRAM_NAME_ZH, channelInfo.getNameZH());
		
		contentValues.put(PROGRAM_DATE, channelInfo.getDate());
		contentValues.put(PROGRAM_START_TIME, channelInfo.getStartTime());
		contentValues.put(PROGRAM_END_TIME, channelInfo.getEndTime());
		contentValues.put(PROGRAM_START, channelInfo.getStart());
		contentValues.put(PROGRAM_END, channelInfo.getEnd());
		contentValues.put(PROGRAM_DURATION, channelInfo.getDuration());
		
		contentValues.put(RECORDABLE, channelInfo.getRecordable());
		
		contentValues.put(VIMPROGRAMID, channelInfo.getVimProgramId());
		
		contentValues.put(NPVRPROG, channelInfo.getNpvrProg());
		
		return contentValues;
	}
	
	private boolean update(DailyProgramInSingleChInfo channelInfo, ContentValues values) {
		String where = PROGRAM_KEY + "=?";
		// Matches on the primary key only; every column present in values is overwritten.
		return super.update(PROGRAM_TABLE, values, where, new String[] { channelInfo.getKey() });
	}
	
	@SuppressWarnings("unused")
	private boolean insert(DailyProgramInSingleChInfo channelInfo, ContentValues values) {
		return super.insert(PROGRAM_TABLE, null, values);
	}

	// Walk all programs
	public LinkedHashMap<String, DailyProgramInSingleChInfo> getAllPrograms() {

		// Open database
		SQLiteDatabase db = null;
		
		// Query
		Cursor cursor = null;
		
		// HashMap of Programs
		LinkedHashMap<String, DailyProgramInSingleChInfo> programList = 
				new LinkedHashMap<String, DailyProgramInSingleChInfo>();

		try {
			
			db = getReadDB();
	
			// Query database
			cursor = db.rawQuery(SELECT_ALL_PROGRAMS, null);
			// Positions the cursor on the first row; each loop pass reads the current row and then
			// advances, so the loop runs exactly getCount times.
			cursor.moveToFirst();
			
			int cursor_count = cursor.getCount();
	
			// An empty table yields null rather than an empty map; callers must test for null, and
			// the finally block still closes cursor and database on that early return.
			if (cursor_count > 0 && cursor.getColumnCount() > 0) {
				// for each table row
				for (int i = 0; i < cursor.getCount(); i++) {
					// Final field
					DailyProgramInSingleChInfo channelInfo = null;
	
					// The key column is read twice, once as the map key and once for the object,
					// so entries are keyed by their own stored key.
					String key = cursor.getString(Columns.PROGRAM_KEY.ordinal());
					String keyData = cursor.getString(Columns.PROGRAM_KEY.ordinal());
					String idData = cursor.getString(Columns.PROGRAM_ID.ordinal());
					String nameEnData = cursor.getString(Columns.PROGRAM_NAME_EN.ordinal());
					String nameZhData = cursor.getString(Columns.PROGRAM_NAME_ZH.ordinal());
					String dateData = cursor.getString(Columns.PROGRAM_DATE.ordinal());
					String startTimeData = cursor.getString(Columns.PROGRAM_START_TIME.ordinal());
					String endTimeData = cursor.getString(Columns.PROGRAM_END_TIME.ordinal());
					String startData = cursor.getString(Columns.PROGRAM_START.ordinal());
					String endData = cursor.getString(Columns.PROGRAM_END.ordinal());
					String durationData = cursor.getString(Columns.PROGRAM_DURATION.ordinal());
					String recordableData = cursor.getString(Columns.RECORDABLE.ordinal());
					String vimProgramId = cursor.getString(Columns.VIMPROGRAMID.ordinal());
					String npvrProg = cursor.getString(Columns.NPVRPROG.ordinal());
					channelInfo = new DailyProgramInSingleChInfo(
							keyData, 
							idData, nameEnData, nameZhData, dateData, 
							startTimeData, endTimeData, startData, endData, 
							durationData, recordableData, vimProgramId, npvrProg);
					// A later row with an equal key would replace the earlier one, but the primary
					// key prevents that here.
					programList.put(key, channelInfo);
					cursor.moveToNext();
				}
			} else {
				AppLog.d("Data Not Found");
				return null;
			}
	
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return programList;
	}
	
	/**
	 * Finds the channels whose programs for one day (00:00 ~ 00:00) are not complete in the database.
	 * 
	 * @param channelList
	 * @param dayOffset
	 * @return channel list which do not have one-day's epg
	 */
	public ArrayList<String> checkMissingChannelID(ArrayList<String> channelList, int dayOffset) {
		ArrayList<String> missingAllEpgData = new ArrayList<String>();
		
		// One read handle is shared across every channel check and closed once in finally; if
		// channelList is empty the result is an empty list.
		SQLiteDatabase db = getReadDB();
		
		try {
			long requestDayStart = Strings.getDayStartInMillis(dayOffset);
			// The bounds for dayOffset and dayOffset + 1 form the window [requestDayStart,
			// requestDayEnd) passed to checkProgramsExist.
			long requestDayEnd = Strings.getDayStartInMillis(dayOffset + 1);
			
			for (String chId : channelList) {
				// Any channel that fails the coverage test, including one whose query threw, is
				// listed as missing.
				if (!checkProgramsExist(db, chId, requestDayStart, requestDayEnd)) {
					missingAllEpgData.add(chId);
				}
			}
			
			return missingAllEpgData;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * A row matches if it starts inside [dayStart, dayEnd) or ends inside (dayStart, dayEnd). With
	 * dayStart 0 and dayEnd 86,400,000, a program from -3,600,000 to 3,600,000 matches on its end,
	 * but one from -1,000 to 86,400,000 matches neither clause.
	 */
	private static String getTimeRangeCondition(long dayStart, long dayEnd) {
		// Start time is in [start, end)
		// End time is in (start, end)
		String sql = "((" + PROGRAM_START + ">=" + dayStart 
				+ " AND " + PROGRAM_START + "<" + dayEnd
				+ ") OR ("
				+ PROGRAM_END + ">" + dayStart 
				+ " AND " + PROGRAM_END + "<" + dayEnd + "))";
		
		return sql;
	}
	
	/**
	 * Tests whether the stored rows for one channel cover the whole day window, counting only rows
	 * that have a non-empty name in the language chosen by Settings.isEng; a NULL name never
	 * satisfies "<> ''".
	 */
	private boolean checkProgramsExist(SQLiteDatabase db, String chId, long dayStart, long dayEnd) {
		Cursor cursor = null;
		
		//Check EPG data existence
		String SQL_SEARCH_AMONG_ONE_SINGLE_DAY = 
				"SELECT " 
						+ PROGRAM_START 
						+ "," + PROGRAM_END 
				+ " FROM " + PROGRAM_TABLE
				+ " WHERE " + getTimeRangeCondition(dayStart, dayEnd) 
					+ " AND " + PROGRAM_ID + "=?" 
					+ " AND " + (!Settings.isEng() ? PROGRAM_NAME_ZH : PROGRAM_NAME_EN) + "<> ''"
				+ " ORDER BY " + PROGRAM_START;
		try {
			//check program existence
			cursor = db.rawQuery(SQL_SEARCH_AMONG_ONE_SINGLE_DAY, new String[] { chId });
			cursor.moveToFirst();
			
			int programCount = cursor.getCount();
			if (programCount > 0) {
				//Check first program's start time and last program end time
				long firstProgramStart = Long.MAX_VALUE;
				long prevProgramEnd = -1;
				long lastProgramEnd = 0;
				long nextProgramStart = 0;
				
				// Tracks the earliest start together with that row's end, and the latest end
				// together with that row's start; with two rows these are the first program's end
				// and the second program's start.
				do {
					long start = cursor.getLong(0);
					long end = cursor.getLong(1);
					if (start < firstProgramStart) {
						firstProgramStart = start;
						prevProgramEnd = end;
					}
					
					if (end > lastProgramEnd) {
						lastProgramEnd = end;
						nextProgramStart = start;
					}
				} while (cursor.moveToNext());
				
				// Coverage needs the earliest start at or before dayStart and the latest end
				// within one millisecond of dayEnd. Given the range filter, a single row passes
				// only if it starts exactly at dayStart.
				if (firstProgramStart <= dayStart && lastProgramEnd >= dayEnd - 1) {
					//The programs cover the whole day
					if (programCount > 2) {
						return true;
					} else if (programCount == 1) {
						return true;
					} else if (programCount == 2) {
						//The two programs must join up within one second
						long prevEndNextStartDuration = nextProgramStart - prevProgramEnd;
						// Example with dayStart 0: rows 0 to 43,200,000 and 43,200,500 to
						// 86,400,000 give a difference of 500 and pass; a second start of
						// 43,202,000 gives 2,000 and fails.
						if (prevEndNextStartDuration >= -1000L && prevEndNextStartDuration <= 1000L) {
							return true;
						}
					}
				} // else : start or end of the day is not covered, or 2 programs with a gap between them
			} // else no programs
			
			// Reached for no rows, uncovered edges, or two rows more than one second apart.
			return false;
		} catch (Exception e) {
			//if exception happened, no matter what the exception is, go for next default step
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Checks whether the summed duration of the programs is at least 1380 minutes.
	 */
	@SuppressWarnings("unused")
	private boolean checkTotalDuration(LinkedHashMap<String, DailyProgramInSingleChInfo> programsMap) {
		int totalDuration = 0;
		
		for (DailyProgramInSingleChInfo chInfo : programsMap.values()) {
			int duration = Strings.toInt(chInfo.getDuration(), 0);
			totalDuration += duration;
		}
		
		return (totalDuration >= 1380);
	}
	
	/**
	 * Works on a handle owned by the caller and never closes it; unlike checkProgramsExist, it
	 * applies no name filter, so it can return rows that the coverage test ignored.
	 */
	private ArrayList<DailyProgramInSingleChInfo> queryProgramsInOneChannelInOneDay(
			SQLiteDatabase db, String chId, long dayStart, long dayEnd) {
		
		// Query
		Cursor cursor = null;
		
		try {
	
			// Query database
			String SQL_SEARCH_PROGRAMS_AMONG_ONE_SINGLE_DAY = "SELECT "
					+ "*"
					+ " FROM " + PROGRAM_TABLE
					+ " WHERE " + getTimeRangeCondition(dayStart, dayEnd)
					+ " AND " + PROGRAM_ID + "=?"
					+ " ORDER BY " + PROGRAM_START;
			
			
			cursor = db.rawQuery(SQL_SEARCH_PROGRAMS_AMONG_ONE_SINGLE_DAY, new String[] { chId });
			
			cursor.moveToFirst();
			
			int cursorCount = cursor.getCount();
			// No matching rows gives null, not an empty list, which both callers test for.
			if (cursorCount <= 0 || cursor.getColumnCount() <= 0) 
				return null;
			
			ArrayList<DailyProgramInSingleChInfo> list = new ArrayList<DailyProgramInSingleChInfo>(cursorCount);

			// for each table row
			for (int i = 0; i < cursorCount; i++) 
			{
				// Generate DailyProgramInSingleChInfo
				String keyData = cursor.getString(Columns.PROGRAM_KEY.ordinal());
				String idData = cursor.getString(Columns.PROGRAM_ID.ordinal());
				String nameEnData = cursor.getString(Columns.PROGRAM_NAME_EN.ordinal());
				String nameZhData = cursor.getString(Columns.PROGRAM_NAME_ZH.ordinal());
				String dateData = cursor.getString(Columns.PROGRAM_DATE.ordinal());
				String startTimeData = cursor.getString(Columns.PROGRAM_START_TIME.ordinal());
				String endTimeData = cursor.getString(Columns.PROGRAM_END_TIME.ordinal());
				String startData = cursor.getString(Columns.PROGRAM_START.ordinal());
				String endData = cursor.getString(Columns.PROGRAM_END.ordinal());
				String durationData = cursor.getString(Columns.PROGRAM_DURATION.ordinal());
				String recordableData = cursor.getString(Columns.RECORDABLE.ordinal());
				String vimProgramId = cursor.getString(Columns.VIMPROGRAMID.ordinal());
				String npvrProg = cursor.getString(Columns.NPVRPROG.ordinal());
				DailyProgramInSingleChInfo channelInfo = new DailyProgramInSingleChInfo(
						keyData, 
						idData, nameEnData, nameZhData, dateData, 
						startTimeData, endTimeData, startData, endData, 
						durationData, recordableData, vimProgramId, npvrProg);
				
				//Move cursor to next row
				list.add(channelInfo);
				// Advancing after adding keeps the loop aligned with cursorCount rows in
				// start-time order.
				cursor.moveToNext();
			}
			
			return list;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	public LinkedHashMap<String, DailyProgramInSingleChInfo> getPrograms(String chId, int dayOffset) {
		
		// Open database
		SQLiteDatabase db = null;
		
		try {
			// Open database
			db = getReadDB();
			
			long requestDayStart = Strings.getDayStartInMillis(dayOffset);
			long requestDayEnd = Strings.getDayStartInMillis(dayOffset + 1);
			
			//Note: checkProgramsExist will check total one day data is full or not
			if (!checkProgramsExist(db, chId, requestDayStart, requestDayEnd)) {
				return null;
			}
			
			ArrayList<DailyProgramInSingleChInfo> list = 
					queryProgramsInOneChannelInOneDay(db, chId, requestDayStart, requestDayEnd);
			
			// Also guards the case where rows disappeared between the two queries on this handle.
			if (list == null || list.isEmpty()) return null;
			
			LinkedHashMap<String, DailyProgramInSingleChInfo> programList = 
					new LinkedHashMap<String, DailyProgramInSingleChInfo>();
			
			//keep the start time order of the query in the result map
			for (DailyProgramInSingleChInfo cInfo : list) {
				// LinkedHashMap keeps the ORDER BY start order of the query while keying each
				// entry by its program key.
				programList.put(cInfo.getKey(), cInfo);
			}
			
			return programList;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	public LinkedHashMap<String, DailyProgramInMultiChsInfo> getProgramsByIds(ArrayList<String> channelsList, int dayOffset) {
		// Open database
		SQLiteDatabase db = null;
		
		try {
			// Open database
			db = getReadDB();
			
			long requestDayStart = Strings.getDayStartInMillis(dayOffset);
			long requestDayEnd = Strings.getDayStartInMillis(dayOffset + 1);
			
			LinkedHashMap<String, DailyProgramInMultiChsInfo> programsMap = 
					new LinkedHashMap<String, DailyProgramInMultiChsInfo>();
			
			// Unlike getPrograms, no coverage check is made here; any row overlapping the day
			// counts.
			for (String chId : channelsList) {
				DailyProgramInMultiChsInfo chInfo = new DailyProgramInMultiChsInfo();
				chInfo.initializeDailyProgramInChArray();
				chInfo.setId(chId); //map's only key
				
				ArrayList<DailyProgramInSingleChInfo> list = 
						queryProgramsInOneChannelInOneDay(db, chId, requestDayStart, requestDayEnd);
				
				// A single channel with no rows discards the whole result and returns null, even
				// when earlier channels were filled.
				if (list == null || list.isEmpty()) return null;
				
				for (DailyProgramInSingleChInfo cInfo : list) {
					chInfo.addDailyProgramInSingleChInfoToArray(cInfo);
				}
				programsMap.put(chInfo.getId(), chInfo);
			}
			
			return programsMap;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
	

	// Get program info
	public DailyProgramInSingleChInfo getProgramInfoByKey(String key) {

		// Open database
		SQLiteDatabase db = null;
		
		// Query
		Cursor cursor = null;
		
		// Resultant Program
		DailyProgramInSingleChInfo channelInfo = null;

		try {		
			db = getReadDB();
			
			// Query database
			String SQL_SEARCH_programByKey = "SELECT * FROM " + PROGRAM_TABLE
					+ " where " + PROGRAM_KEY + "=?";
	
			// String.valueOf turns a null key into the text "null", so a null argument searches
			// for that literal instead of failing.
			cursor = db.rawQuery(SQL_SEARCH_programByKey, new String[] { String.valueOf(key) });
			cursor.moveToFirst();
			
			int cursor_count = cursor.getCount();
	
			if (cursor_count > 0 && cursor.getColumnCount() > 0) 
			{
				// Only the first matching row is used; with the primary key there is at most one.
				channelInfo = getProgramInfoByCursor(cursor);
			} 
			else 
			{
				AppLog.d("Data Not Found");
			}
	
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return channelInfo;
	}
	
	// Returns program instance
	private DailyProgramInSingleChInfo getProgramInfoByCursor(Cursor cursor)
	{
		DailyProgramInSingleChInfo channelInfo = new DailyProgramInSingleChInfo();
		
		channelInfo.setKey(cursor.getString(Columns.PROGRAM_KEY.ordinal()));
		channelInfo.setId(String.valueOf(cursor.getInt(Columns.PROGRAM_ID.ordinal())));
		channelInfo.setDate(cursor.getString(Columns.PROGRAM_DATE.ordinal()));
		channelInfo.setDuration(String.valueOf(cursor.getInt(Columns.PROGRAM_DURATION.ordinal())));
		channelInfo.setEnd(String.valueOf(cursor.getLong(Columns.PROGRAM_END.ordinal())));
		channelInfo.setEndTime(cursor.getString(Columns.PROGRAM_END_TIME.ordinal()));
		channelInfo.setNameZH(cursor.getString(Columns.PROGRAM_NAME_ZH.ordinal()));
		channelInfo.setNameEN(cursor.getString(Columns.PROGRAM_NAME_EN.ordinal()));
		channelInfo.setStart(String.valueOf(cursor.getLong(Columns.PROGRAM_START.ordinal())));
		channelInfo.setStartTime(cursor.getString(Columns.PROGRAM_START_TIME.ordinal()));
		channelInfo.setRecordable(cursor.getString(Columns.RECORDABLE.ordinal()));
		channelInfo.setVimProgramId(cursor.getString(Columns.VIMPROGRAMID.ordinal()));
		channelInfo.setNpvrProg(cursor.getString(Columns.NPVRPROG.ordinal()));

		return channelInfo;
	}
	
	/**
	 * Removes every program whose end time is before the start of the current day; a program that
	 * ends after that boundary is kept even if it started the day before.
	 */
	public boolean deleteOutDatedContent() {
		
		boolean success = false;
		long dayStart = Strings.getDayStartInMillis(0);
		int rowsAffected = 0;
		
		SQLiteDatabase db = null;
		
		try {
			db = getWriteDB();
			
			// Remove out-dated content
			rowsAffected = db.delete(PROGRAM_TABLE, PROGRAM_END + "<" + dayStart, null);
			
			// Returns true only when at least one row was removed, so false covers both nothing to
			// delete and a SQLException that was logged.
			success = (rowsAffected > 0);
			
		} catch (SQLException e) {
			AppLog.d(e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		
		return success;
	}
	
	/**
	 * Clear, drop, insert and transaction calls pass the table name to the shared base-class
	 * helpers.
	 */
	public void clear() {
		super.clear(PROGRAM_TABLE);
	}
	
	public void dropTable() {
		super.dropTable(PROGRAM_TABLE);
	}
	
	private boolean insertAsTranscation(DailyProgramInSingleChInfo channelInfo, ContentValues values) {
		return super.insertAsTranscation(PROGRAM_TABLE, null, values);
	}
	
	/**
	 * Exposed publicly so callers can bracket many put calls, whose inserts use the base class's
	 * transactional insert, between these two calls.
	 */
	@Override
	public void beginTranscation() {
		super.beginTranscation();
	}
	
	@Override
	public void endTranscation() {
		super.endTranscation();
	}

	// Enumeration of columns
	private enum Columns { 
		PROGRAM_KEY,
		PROGRAM_ID,
		PROGRAM_NAME_EN, PROGRAM_NAME_ZH,
		PROGRAM_DATE, 
		PROGRAM_START_TIME, PROGRAM_END_TIME,
		PROGRAM_START, PROGRAM_END,
		PROGRAM_DURATION,
		RECORDABLE,
		VIMPROGRAMID,
		NPVRPROG
	}
}
