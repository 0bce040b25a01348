/*
 * Caches programme synopses in a SQLite table keyed by text, holding start and end times plus _en
 * and _zh variants of the synopsis and programme name. put maps a SynopsisInfo to a row and saves
 * it by update-then-insert on the key, getSynopsisByKey reads one row back into a new
 * SynopsisInfo, and deleteOutDatedContent prunes rows by end time. Cursor columns are read by the
 * ordinal of SynopsisColumns, which must follow the column order in getCreateTableSql. Each query
 * opens and closes its own database handle.
 */
package com.selnelix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.selnelix.epg.SynopsisInfo;
import com.selnelix.util.AppLog;
import com.selnelix.util.Strings;

public class SynopsisManager extends BaseDBManager {

    public static final String SYNOPSIS_TABLE     = "Synopsis" ;

    // Table Synopsis columns
    private static final String SYNOPSIS_KEY          = "key" ;
    private static final String SYNOPSIS_START        = "start" ;
    private static final String SYNOPSIS_END          = "end" ;
    private static final String SYNOPSIS_NAME_EN      = "Synopsis_en";
    private static final String SYNOPSIS_NAME_ZH      = "Synopsis_zh";
    private static final String PROG_NAME_EN          = "ProgName_en" ;
    private static final String PROG_NAME_ZH          = "ProgName_zh";
    
    // queries
    private static final String SELECT_ALL_SYNOPSIS = "SELECT * FROM " + SYNOPSIS_TABLE   ; 
    private static final String DROP_SYNOPSIS_TABLE = "drop table " + SYNOPSIS_TABLE ;

    // column arrangement
    private enum SynopsisColumns{
    	/**
    	 * Ordinals 0 to 6 index the SELECT * columns; for example, PROG_NAME_EN is 5, the sixth
    	 * column created.
    	 */
    	SYNOPSIS_KEY,
    	SYNOPSIS_START,
    	SYNOPSIS_END,
    	SYNOPSIS_NAME_EN,
    	SYNOPSIS_NAME_ZH,
    	PROG_NAME_EN,
    	PROG_NAME_ZH
    }

    public SynopsisManager(Context context, String dbName) {
        super(context, dbName);
    }
    
    /**
     * start and end are INTEGER columns, and the four text columns follow in the order
     * SynopsisColumns lists them.
     */
    public static String getCreateTableSql() { 

        String CREATE_SYNOPSIS_TABLE = "CREATE TABLE " ; 
        CREATE_SYNOPSIS_TABLE += SYNOPSIS_TABLE + " (" ;
        CREATE_SYNOPSIS_TABLE += SYNOPSIS_KEY + " TEXT PRIMARY KEY" + "," ;
        CREATE_SYNOPSIS_TABLE += SYNOPSIS_START + " INTEGER" + ","+
        						 SYNOPSIS_END + " INTEGER" + ","+
        						 SYNOPSIS_NAME_EN + " TEXT" + ","+
        						 SYNOPSIS_NAME_ZH + " TEXT" + ","+
        						 PROG_NAME_EN + " TEXT" +","+
        						 PROG_NAME_ZH + " TEXT" +");";
        
        return CREATE_SYNOPSIS_TABLE; 
        
    } 
    
    /**
     * Expects a non-null SynopsisInfo, because genContentValues dereferences it; returns the
     * update result, or the insert result when the update reports false.
     */
    public boolean put(SynopsisInfo synopsisInfo){
    	ContentValues cv = genContentValues(synopsisInfo) ;

        // update before insert.
        boolean bResult = update(synopsisInfo, cv);
        // Inserting only after the update reports false keeps an existing key from hitting the
        // primary key constraint.
        if(!bResult)
        	bResult = insert(synopsisInfo, cv);
        return bResult;
    }
    
    private ContentValues genContentValues(SynopsisInfo synopsisInfo){
        ContentValues cv = new ContentValues();

        cv.put(SYNOPSIS_KEY         , synopsisInfo.getKey()); 
        cv.put(SYNOPSIS_START       , synopsisInfo.getStart()); 
        cv.put(SYNOPSIS_END         , synopsisInfo.getEnd()); 
        cv.put(SYNOPSIS_NAME_EN     , synopsisInfo.getSynopsisEN());
        cv.put(SYNOPSIS_NAME_ZH     , synopsisInfo.getSynopsisZH()); 
        cv.put(PROG_NAME_EN         , synopsisInfo.getProgramNameEN()); 
        cv.put(PROG_NAME_ZH         , synopsisInfo.getProgramNameZH());
         
        return cv;
    }
    
    private boolean update(SynopsisInfo synopsisInfo, final ContentValues aCv){
    	return update(SYNOPSIS_TABLE, aCv, SYNOPSIS_KEY + "=?", new String[]{String.valueOf(synopsisInfo.getKey())});
    }
    
    private boolean insert(SynopsisInfo synopsisInfo, final ContentValues aCv){
    	return insert(SYNOPSIS_TABLE, null, aCv);
    }
    
    /**
     * Logs the row and column counts, then the key, start, end and both synopsis texts of each
     * row; programme names are not logged and nothing is returned.
     */
    public void showAllSynopsis(){
        SQLiteDatabase aReadDB = null;
        Cursor aCursor = null;
        
        try {
            aReadDB = getReadDB();
            aCursor = aReadDB.rawQuery(SELECT_ALL_SYNOPSIS, null);        
            aCursor.moveToFirst();
            AppLog.d("number of row = " + aCursor.getCount());
            AppLog.d("number of column = " + aCursor.getColumnCount());
            
	        if(aCursor.getCount() > 0 && aCursor.getColumnCount() > 0) {
	            for(int i=0;i<aCursor.getCount();i++) {
	                AppLog.d("*******************") ;
	                AppLog.d("key = " + aCursor.getString(SynopsisColumns.SYNOPSIS_KEY.ordinal()));
	                AppLog.d("start = " + aCursor.getString(SynopsisColumns.SYNOPSIS_START.ordinal()));
	                AppLog.d("end = " + aCursor.getString(SynopsisColumns.SYNOPSIS_END.ordinal()));
	                AppLog.d("Synopsis_en = " + aCursor.getString(SynopsisColumns.SYNOPSIS_NAME_EN.ordinal()));
	                AppLog.d("Synopsis_zh = " + aCursor.getString(SynopsisColumns.SYNOPSIS_NAME_ZH.ordinal()));
	                aCursor.moveToNext();
	            } 
	        } 
	        else{
	        	AppLog.d("Data Not Found") ;
	        }
        } finally {
            if (aCursor != null) {
                aCursor.close();
            }
            if (aReadDB != null) {
            	aReadDB.close(); 	
            }
        }
    }
    
    /**
     * Returns null when no row has the key; String.valueOf turns a null key into the text "null".
     */
    public SynopsisInfo getSynopsisByKey(String synopsisKey){
    	SQLiteDatabase aReadDB = null;
        Cursor aCursor = null;
        
        try {
            aReadDB = getReadDB();
            aCursor = aReadDB.rawQuery(SELECT_ALL_SYNOPSIS + " where " + SYNOPSIS_KEY + "=?", new String[]{String.valueOf(synopsisKey)});        
            aCursor.moveToFirst();
            
	        if(aCursor.getCount() > 0 && aCursor.getColumnCount() > 0) {
	        	SynopsisInfo data = new SynopsisInfo();
	        	data.setKey(aCursor.getString(SynopsisColumns.SYNOPSIS_KEY.ordinal()));
	        	// start and end are read as longs and turned into decimal strings for the String
	        	// setters of SynopsisInfo.
	        	data.setStart(Long.toString(aCursor.getLong(SynopsisColumns.SYNOPSIS_START.ordinal())));
	        	data.setEnd(Long.toString(aCursor.getLong(SynopsisColumns.SYNOPSIS_END.ordinal())));
	        	data.setSynopsisEN(aCursor.getString(SynopsisColumns.SYNOPSIS_NAME_EN.ordinal()));
	        	data.setSynopsisZH(aCursor.getString(SynopsisColumns.SYNOPSIS_NAME_ZH.ordinal()));
	        	data.setProgramNameEN(aCursor.getString(SynopsisColumns.PROG_NAME_EN.ordinal()));
	        	data.setProgramNameZH(aCursor.getString(SynopsisColumns.PROG_NAME_ZH.ordinal()));
	        	return data;
	        } 
	        else{
	        	AppLog.d("Data Not Found") ;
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
    }
    
    /**
     * Deletes synopses whose end time is before the start of the day.
     */
    public boolean deleteOutDatedContent(){
        SQLiteDatabase aWriteDB = null;
        int iCountSucc = 0;
        // Cutoff from Strings.getDayStartInMillis(0); this table is pruned by end time, so a
        // programme that started before the cutoff but ends after it is kept.
        long tomorrowStartTime = Strings.getDayStartInMillis(0);

        try {
            aWriteDB = getWriteDB();
            // The cutoff long is concatenated into the where clause, and rows whose end is below
            // it are deleted.
            iCountSucc = aWriteDB.delete(SYNOPSIS_TABLE, SYNOPSIS_END + "<" + tomorrowStartTime, null);
        } catch (SQLException e) {
           AppLog.d(e.getMessage());
            // Only SQLException is caught; the method also returns false further down when no row
            // was old enough.
            return false;
        }
        finally {
            if (aWriteDB != null) {
            	aWriteDB.close();
            }
        }

        return (iCountSucc > 0 ? true : false);
    }
    
    
    
    public void clear(){
    	super.clear(SYNOPSIS_TABLE);
    }
    
	public void dropTable() {
		super.dropTable(SYNOPSIS_TABLE);
	}
	
	/**
	 * Only builds the DROP TABLE text; running it is left to the caller, whereas dropTable runs
	 * the drop through the base class.
	 */
	public static String getDropTableSql() {
		return "DROP TABLE " + SYNOPSIS_TABLE + " ;";
	}

}
