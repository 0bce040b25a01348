package com.selnelix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.selnelix.util.AppLog;

/**
 * Stores vod page content as text, one row per page id, in the VodPages table.
 */
public class VodPagesManager extends BaseDBManager {
	
	/**
	 * Table schema for vodpage
	 */
	public final static String 	VODPAGES_TABLE						= "VodPages";

	private static final String VODPAGE_ID 							= "vodpage_id";
	private static final String VODPAGE_CONTENT 					= "vodpage_content";
	
	private final static String SELECT_VODPAGE_BY_ID                 = "SELECT " + VODPAGE_CONTENT + " FROM " + VODPAGES_TABLE + " WHERE " + VODPAGE_ID + "=";

	private final static String DROP_CHANNEL_TABLE = "drop table " +VODPAGES_TABLE;
	
	/**
	 * Column layout of vodpage table
	 */
	private static enum VodPagesColumns {
		VODPAGE_ID, VODPAGE_CONTENT 
	}

	/**
	 * Initialization
	 *
	 * @param context
	 *            context
	 * @param dbName
	 *            database name
	 */
	public VodPagesManager(Context context, String dbName) {
		super(context, dbName);
	}

	public static String getCreateTableSql(){
        String sql = "CREATE TABLE "; 
        sql += VODPAGES_TABLE + " (";
	           // The page id is the primary key, so the table holds at most one row per id.
	           sql += VODPAGE_ID + " TEXT PRIMARY KEY," + VODPAGE_CONTENT + " TEXT);";
	           return sql;
	}
	
	/**
	 * Store the content of a vod page
	 * @param id page id
	 * @param content page content
	 * @return whether the insert succeeded
	 */
	public boolean put(String id,String content) {
		
		ContentValues values	= new ContentValues();
		values.put(VODPAGE_ID,   id);
		values.put(VODPAGE_CONTENT, content);
			
		return insert(VODPAGES_TABLE, null, values);
}
	
	/**
	 * Get the stored content of a vod page
	 * @param id page id
	 * @return the content, or null if not found
	 */
	public String getContentById(String id) {

		SQLiteDatabase db = null;
		Cursor c = null;
		
		try {
			
			db = getReadDB();
			// The id is bound as a parameter rather than appended to the SQL. String.valueOf turns
			// a null id into the text "null".
			String sql = SELECT_VODPAGE_BY_ID + "?" ;
			c = db.rawQuery(sql, new String[] { String.valueOf(id) });

			c.moveToFirst();
			// The query selects only the content column, so index 0 is the content. No matching
			// row gives null.
			if( c.getCount()>0&&c.getColumnCount()>0 ){
				return c.getString(0);
				}
			else{
				AppLog.d("Data Not Found");
				return null;
				}
			
		} finally {
			
			// Cursor and database are closed on every exit, including when the query throws.
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
	}
	
	public boolean deleteOutDatedContent(){
		boolean result	= false;
		SQLiteDatabase db = null;
		int deleteCount = -1;

		try {
			db = getWriteDB();

				// A null where clause removes every row. The result is true only if at least one
				// row went, and false on an empty table or SQLException.
				deleteCount = db.delete(VODPAGES_TABLE, null,null);

			if (deleteCount > 0) {
				result = true;
			}

		} catch (SQLException ex) {
			AppLog.d(ex.getMessage());
		} finally {
			
			if (db != null)
				db.close();
		}

		return result;
	
	}
	
	/**
	 * Drop Table
	 */
	
	public void dropTable(){
		super.dropTable(VODPAGES_TABLE);
	}
}
