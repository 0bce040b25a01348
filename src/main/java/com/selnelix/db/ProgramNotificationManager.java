/*
 * Stores scheduled programme notifications in a SQLite table keyed by a text key and reads them
 * back as NotificationInfo objects. Writers build a ContentValues row with genContentValues and
 * save it through put, which tries an update by key and falls back to an insert. Readers run a raw
 * SELECT * and read cursor columns by the ordinal of the private NotificationColumns enum, so that
 * enum must list the columns in the same order getCreateTableSql creates them. Each read and
 * delete opens its own database handle from the base class and closes it, together with the
 * cursor, in a finally block.
 */
package com.selnelix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.selnelix.accessories.notification.NotificationInfo;
import com.selnelix.util.AppLog;
import com.selnelix.util.Strings;

import java.util.LinkedHashMap;

public class ProgramNotificationManager extends BaseDBManager{

    public static final String NOTIFICATION_TABLE = "Notification" ;

    // Table notification columns
    private static final String NOTIFICATION_KEY                 = "key" ;
    private static final String NOTIFICATION_CHANNEL_TEXT        = "channel_text" ;
    private static final String NOTIFICATION_PROGRAM_DETAIL      = "program_detail" ;
    private static final String NOTIFICATION_START               = "start" ;
    private static final String NOTIFICATION_ALERT               = "alert" ;
    /**
     * The request code is stored as TEXT, while start and alert are INTEGER columns.
     */
    private static final String NOTIFICATION_REQUEST_CODE        = "request_code" ;
	
    // queries
    private static final String SELECT_ALL_NOTIFICATION_IN_ORDER = "SELECT * FROM " + NOTIFICATION_TABLE + " ORDER BY " + NOTIFICATION_START ;
    private static final String SELECT_ALL_NOTIFICATION          = "SELECT * FROM " + NOTIFICATION_TABLE ; 
    
    private static final String DROP_NOTIFICATION_TABLE          = "drop table " + NOTIFICATION_TABLE ;
    
    
    public ProgramNotificationManager(Context context, String dbName) {
        super(context, dbName);
    }
    
    /**
     * Builds the CREATE TABLE statement by concatenation; the column order here sets the order
     * SELECT * returns, and the reads depend on that order through NotificationColumns.
     */
    public static String getCreateTableSql() { 

        String CREATE_NOTIFICATION_TABLE = "CREATE TABLE " ; 
        CREATE_NOTIFICATION_TABLE += NOTIFICATION_TABLE + " (" ;
        // key is the PRIMARY KEY, so inserting a row whose key already exists fails the
        // constraint; put relies on update to replace existing rows.
        CREATE_NOTIFICATION_TABLE += NOTIFICATION_KEY + " TEXT PRIMARY KEY" + "," ;
        CREATE_NOTIFICATION_TABLE += NOTIFICATION_CHANNEL_TEXT + " TEXT" + "," ;
        CREATE_NOTIFICATION_TABLE += NOTIFICATION_PROGRAM_DETAIL + " TEXT" + "," ;
        CREATE_NOTIFICATION_TABLE += NOTIFICATION_START + " INTEGER" + "," ;
        CREATE_NOTIFICATION_TABLE += NOTIFICATION_ALERT + " INTEGER" + "," ;
        CREATE_NOTIFICATION_TABLE += NOTIFICATION_REQUEST_CODE + " TEXT" + ");";
        
        return CREATE_NOTIFICATION_TABLE; 
        
    } 
    
	/**
	 * Returns false for a null argument; otherwise returns the update result, or the insert result
	 * when the update reports false.
	 */
	public boolean put(final NotificationInfo aNotificationInfo){
		if (aNotificationInfo == null) return false;
		
		ContentValues cv = genContentValues(aNotificationInfo);
		
		// update before insert.
        boolean bResult = update(aNotificationInfo, cv);
        // The insert runs only when the update reports false, so an existing key is rewritten in
        // place and does not hit the primary key constraint.
        if(!bResult)
        	bResult = insert(aNotificationInfo, cv);
        
        return bResult;
	}
	
    public ContentValues genContentValues(final NotificationInfo aNotificationInfo){
    	
        ContentValues cv = new ContentValues();
        cv.put(NOTIFICATION_KEY             , aNotificationInfo.getKey());
        cv.put(NOTIFICATION_CHANNEL_TEXT    , aNotificationInfo.getChannelText());
        cv.put(NOTIFICATION_PROGRAM_DETAIL  , aNotificationInfo.getProgramDetail());
        cv.put(NOTIFICATION_START           , aNotificationInfo.getStart());
        // The alert period is stored as its enum ordinal, so reordering that enum changes the
        // meaning of rows already saved.
        cv.put(NOTIFICATION_ALERT           , aNotificationInfo.getAlert().ordinal());
        cv.put(NOTIFICATION_REQUEST_CODE    , aNotificationInfo.getRequestCode());
        
        return cv;
    }
    
    public boolean update(final NotificationInfo aNotificationInfo, final ContentValues aCv){
    	// Matches rows by key through a bound argument; String.valueOf turns a null key into the
    	// text "null".
    	return update(NOTIFICATION_TABLE, aCv, NOTIFICATION_KEY + "=?", new String[]{String.valueOf(aNotificationInfo.getKey())});
    }
    
    private boolean insert(final NotificationInfo aNotificationInfo, final ContentValues aCv){
    	return insert(NOTIFICATION_TABLE, null, aCv);
    }
    
    /**
     * Returns every row ordered by start time, keyed by row key, and the LinkedHashMap keeps that
     * order; when the table has no rows it returns null rather than an empty map.
     */
    public LinkedHashMap<String , NotificationInfo> getAllNotification(){
    	LinkedHashMap<String,NotificationInfo> tmpList = new LinkedHashMap<String, NotificationInfo>();
    	SQLiteDatabase aReadDB = null;
        Cursor aCursor = null;
        
        try {
            aReadDB = getReadDB();
            aCursor = aReadDB.rawQuery(SELECT_ALL_NOTIFICATION_IN_ORDER, null);
            aCursor.moveToFirst();

            if(aCursor.getCount() > 0 && aCursor.getColumnCount() > 0) {
                for(int i=0;i<aCursor.getCount();i++) {
                	// start is an INTEGER column read with getString, which yields its decimal
                	// text; alert is read as text, parsed with a fallback of 0 and mapped back
                	// through toAlertPeriod.
                	NotificationInfo data = new NotificationInfo(aCursor.getString(NotificationColumns.NOTIFICATION_KEY.ordinal()),
                                                                                        aCursor.getString(NotificationColumns.NOTIFICATION_CHANNEL_TEXT.ordinal()),
                                                                                        aCursor.getString(NotificationColumns.NOTIFICATION_PROGRAM_DETAIL.ordinal()),
                                                                                        aCursor.getString(NotificationColumns.NOTIFICATION_START.ordinal()),
                                                                                        NotificationInfo.toAlertPeriod(Strings.toInt(aCursor.getString(NotificationColumns.NOTIFICATION_ALERT.ordinal()), 0)),
                                                                                        aCursor.getString(NotificationColumns.NOTIFICATION_REQUEST_CODE.ordinal()));
                    // key is the primary key, so no entry overwrites another and the map holds one
                    // entry per row.
                    tmpList.put(aCursor.getString(NotificationColumns.NOTIFICATION_KEY.ordinal()), data);
                	// Moves to the next row for the next pass; the loop is bounded by getCount
                	// rather than by the result of moveToNext.
                	aCursor.moveToNext();
                }
            } 
            else{
            	AppLog.d("Data Not Found") ;
            	aCursor.close();
            	// The finally block still runs after this return and closes the database handle.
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
     * Returns null for a null or empty key without opening the database, and null when no row
     * matches; because key is unique, at most one row is read.
     */
    public NotificationInfo getNotificationInfoByKey(final String aProgramKey){
        SQLiteDatabase aReadDB = null;
        Cursor aCursor = null;
        
        if(Strings.isNullOrEmpty(aProgramKey)){
        	return null;
        }
        
        try {
            aReadDB = getReadDB();
            aCursor = aReadDB.rawQuery(SELECT_ALL_NOTIFICATION + " where " + NOTIFICATION_KEY + "=?", new String[]{aProgramKey});
            aCursor.moveToFirst();

            if(aCursor.getCount() > 0 && aCursor.getColumnCount() > 0) {
            	NotificationInfo data = new NotificationInfo(aCursor.getString(NotificationColumns.NOTIFICATION_KEY.ordinal()),
                                                                                        aCursor.getString(NotificationColumns.NOTIFICATION_CHANNEL_TEXT.ordinal()),
                                                                                        aCursor.getString(NotificationColumns.NOTIFICATION_PROGRAM_DETAIL.ordinal()),
                                                                                        aCursor.getString(NotificationColumns.NOTIFICATION_START.ordinal()),
                                                                                        NotificationInfo.toAlertPeriod(Strings.toInt(aCursor.getString(NotificationColumns.NOTIFICATION_ALERT.ordinal()), 0)),
                                                                                        aCursor.getString(NotificationColumns.NOTIFICATION_REQUEST_CODE.ordinal())); 
                // The finally block closes the cursor and database before the caller gets the
                // value, which is safe because the fields are already copied out of the cursor.
                return data;
            } 
            else{
            	AppLog.d("Data Not Found by program key : " + aProgramKey) ;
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
     * Returns true only when at least one row was removed; any exception is logged and reported as
     * false.
     */
    public boolean deleteNotificationByKey(final String aProgramKey){
    	SQLiteDatabase aWriteDB = null;
    	
    	int iCountSucc = 0;
    	try {
    		aWriteDB = getWriteDB();
    		iCountSucc = aWriteDB.delete(NOTIFICATION_TABLE, NOTIFICATION_KEY + "=?", new String[]{String.valueOf(aProgramKey)});
		} catch (Exception e) {
			AppLog.d(e.getMessage());
			return false;
		}
        finally
        {
            if (aWriteDB != null) {
            	aWriteDB.close();
            }
        }
    	
		return (iCountSucc > 0 ? true : false);
    }
    
    /**
     * Deletes notifications whose start time is before the start of the day.
     */
    public boolean deleteOutDatedContent(){
        SQLiteDatabase aWriteDB = null;
        int iCountSucc = 0;
        // Cutoff in milliseconds from Strings.getDayStartInMillis with offset 0, compared against
        // the start column.
        long tomorrowStartTime = Strings.getDayStartInMillis(0);
        AppLog.d(">>>> time = " + tomorrowStartTime);
        try {
        	aWriteDB = getWriteDB();
            // The cutoff long is concatenated into the where clause rather than bound; rows whose
            // start is below it are removed.
            iCountSucc = aWriteDB.delete(NOTIFICATION_TABLE, NOTIFICATION_START + "<" + tomorrowStartTime, null);
        } catch (SQLException e) {
            AppLog.d(e.getMessage());
            // Only SQLException is caught; other exceptions from getWriteDB or delete reach the
            // caller after the finally block closes the handle.
            return false;
        }
        finally {
            if (aWriteDB != null) {
            	aWriteDB.close();
            }
        }

        // False means either that no rows were old enough or that the delete failed.
        return (iCountSucc > 0 ? true : false);
    }
    
    /**
     * clear and dropTable pass this table's name to the base class methods of the same name.
     */
    public void clear(){
        super.clear(NOTIFICATION_TABLE);
    }
    
    public void dropTable() {
        super.dropTable(NOTIFICATION_TABLE);
    }
    
    //column arrangement
    private enum NotificationColumns{
    	/**
    	 * Ordinals 0 to 5 index the cursor columns; for example, NOTIFICATION_ALERT.ordinal() is
    	 * 4, matching alert as the fifth column in getCreateTableSql.
    	 */
    	NOTIFICATION_KEY, 
    	NOTIFICATION_CHANNEL_TEXT,
    	NOTIFICATION_PROGRAM_DETAIL ,
    	NOTIFICATION_START ,
    	NOTIFICATION_ALERT ,
    	NOTIFICATION_REQUEST_CODE
    }
}
