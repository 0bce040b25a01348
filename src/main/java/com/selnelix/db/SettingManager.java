/*
 * Stores named settings as rows of a two-column SQLite table, each value a list of strings packed
 * into a BLOB by Strings.convertIntArrayToBytes and unpacked by Strings.convertBytesToIntArray.
 * put writes a row by trying an update on the name key and inserting when that reports false.
 * getAllFavoriteChannels reads back only the row named by SETTING_NAME_FAVORITE. Each read or
 * delete opens and closes its own database handle.
 */
package com.selnelix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnelix.util.AppLog;
import com.selnelix.util.Strings;

import java.util.ArrayList;

public class SettingManager extends BaseDBManager {
		
	/**
	 * Row name under which the favourite channel list is written and read.
	 */
	public static final String SETTING_NAME_FAVORITE = "favorite";

    // Table Setting columns
    private static final String SETTING_TABLE = "Setting";
    private static final String SETTING_NAME      = "name" ;
    private static final String SETTING_VALUE     = "value" ;

    // queries
    private static final String SELECT_ALL_SETTING      = "SELECT * FROM " + SETTING_TABLE;
	

    // column arrangement
    private enum SettingColumns{
        /**
         * Ordinals index the SELECT * columns, so SETTING_VALUE is column 1, as created in
         * getCreateTableSql.
         */
        SETTING_NAME,
        SETTING_VALUE
    }
    
	public SettingManager(Context context, String dbName) {
		super(context, dbName);
	}
	
	public static String getCreateTableSql() { 

        String CREATE_SETTING_TABLE = "CREATE TABLE " ; 
        CREATE_SETTING_TABLE += SETTING_TABLE + " (" ;
        CREATE_SETTING_TABLE += SETTING_NAME + " TEXT PRIMARY KEY" + "," ;
        CREATE_SETTING_TABLE += SETTING_VALUE + " BLOB" + ");";
        
        return CREATE_SETTING_TABLE; 
    } 
	
	public boolean put(String settingName, ArrayList<String> arrayList){
		boolean bResult = false;
		// A null or empty name, a null list or a list with no elements is rejected with false, and
		// nothing is written.
		if (Strings.isNullOrEmpty(settingName) || arrayList == null || arrayList.size() <= 0) return bResult;
		
        ContentValues cv = genContentValues(settingName, arrayList) ;

        // update before insert.
        bResult = update(settingName, cv);
        if(!bResult)
        	bResult = insert(settingName, cv);
        return bResult;
	}
	
	private ContentValues genContentValues(String settingName, ArrayList<String> arrayList){
		ContentValues cv = new ContentValues();
		// The list is serialized to bytes here so that it fits the BLOB value column.
		byte[] byteArray = Strings.convertIntArrayToBytes(arrayList);
		
		cv.put(SETTING_NAME      , settingName); 
		cv.put(SETTING_VALUE     , byteArray); 
		
        return cv;
	}
	
	private boolean update(String settingName, final ContentValues aCv){
    	return update(SETTING_TABLE, aCv, SETTING_NAME + "=?", new String[]{String.valueOf(settingName)});
    }
	
	private boolean insert(String settingName, final ContentValues aCv){
    	return insert(SETTING_TABLE, null, aCv);
    } 
	
	/**
	 * Returns the decoded list from the favourite row, or null when no such row exists; the name
	 * is a constant, so it is written into the SQL text directly rather than bound.
	 */
	public ArrayList<String> getAllFavoriteChannels(){
		ArrayList<String> tmpList = null;
        SQLiteDatabase aReadDB = null;
        Cursor aCursor = null;
        
        try {
            aReadDB = getReadDB();
            aCursor = aReadDB.rawQuery(SELECT_ALL_SETTING + " where " + SETTING_NAME + "=" + "'" + SETTING_NAME_FAVORITE + "'", null);        
            aCursor.moveToFirst();
            if(aCursor.getCount() > 0 && aCursor.getColumnCount() > 0) {
            	// Only the first row is read; name is the primary key, so at most one row matches.
            	byte[] b = aCursor.getBlob(SettingColumns.SETTING_VALUE.ordinal());
            	tmpList = Strings.convertBytesToIntArray(b);
	        } 
	        else{
	        	AppLog.d("Data Not Found");
	        	aCursor.close();
	        	return null;
	        }
        } finally {
            if (aCursor != null) {
                aCursor.close();
            }
            if (aReadDB != null) {
            	aReadDB.close(); 	
            }
        }
            
	    return tmpList ;
    }
	
	/**
	 * Returns true when the named row was removed; a null or empty name, or any exception, gives
	 * false.
	 */
	public boolean deleteRowByName(String settingName){
		if(Strings.isNullOrEmpty(settingName)){
			return false;
		}
		
		SQLiteDatabase aWriteDB = null;
		int iCountSucc  = 0;
		try{
			aWriteDB = getWriteDB();
			iCountSucc = aWriteDB.delete(SETTING_TABLE, SETTING_NAME + "=?", new String[]{settingName});
		}catch(Exception e){
			AppLog.d(e.getMessage());
			return false;
		} finally {
			if (aWriteDB != null)
				aWriteDB.close();
		}
		
		return (iCountSucc > 0 ? true : false);
	}
	
	public void clear(){
        super.clear(SETTING_TABLE);
    }
    
    public void dropTable() {
        super.dropTable(SETTING_TABLE);
    }

}
