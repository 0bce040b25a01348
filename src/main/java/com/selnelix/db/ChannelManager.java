package com.selnelix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnelix.epg.ChannelInfo;
import com.selnelix.util.AppLog;

import java.util.LinkedHashMap;

/**
 * Caches the channel list in the Channel table, one row per channel id, in the order of the
 * feed.
 */
public class ChannelManager extends BaseDBManager {

    /**
     * Table schema for channel
     */
    public final static String CHANNEL_TABLE = "Channel";

    private static final String CHANNEL_ID = "channel_id";
    private static final String CHANNEL_NAME_EN = "name_en";
    private static final String CHANNEL_NAME_ZH = "name_zh";

    // rowid grows with each insert, so this gives the rows in the order they were stored
    private final static String SELECT_ALL_CHANNEL = "SELECT * FROM " + CHANNEL_TABLE + " ORDER BY rowid";

    /**
     * Column layout of channel table; rows are read by these ordinals.
     */
    private static enum ChannelColumns {
        CHANNEL_ID, CHANNEL_NAME_EN, CHANNEL_NAME_ZH
    }

    public ChannelManager(Context context, String dbName) {
        super(context, dbName);
    }

    public static String getCreateTableSql() {
        String sql = "CREATE TABLE ";
        sql += CHANNEL_TABLE + " (";
        sql += CHANNEL_ID + " TEXT PRIMARY KEY,";
        sql += CHANNEL_NAME_EN + " TEXT,";
        sql += CHANNEL_NAME_ZH + " TEXT);";
        return sql;
    }

    /**
     * Stores a channel; an existing id is updated in place and keeps its position.
     */
    public boolean put(ChannelInfo channelInfo) {
        ContentValues values = new ContentValues();
        values.put(CHANNEL_ID, channelInfo.getId());
        values.put(CHANNEL_NAME_EN, channelInfo.getNameEN());
        values.put(CHANNEL_NAME_ZH, channelInfo.getNameZH());

        // update before insert.
        if (update(CHANNEL_TABLE, values, CHANNEL_ID + "=?", new String[] { String.valueOf(channelInfo.getId()) })) {
            return true;
        }
        return insertAsTranscation(CHANNEL_TABLE, null, values);
    }

    /**
     * Every stored channel keyed by id, in stored order. Returns null, not an empty map, when the
     * table has no rows.
     */
    public LinkedHashMap<String, ChannelInfo> getAllChannel() {
        SQLiteDatabase db = null;
        Cursor c = null;

        try {
            db = getReadDB();
            c = db.rawQuery(SELECT_ALL_CHANNEL, null);
            if (c.getCount() <= 0 || c.getColumnCount() <= 0) {
                AppLog.d("Data Not Found");
                return null;
            }

            LinkedHashMap<String, ChannelInfo> channelList = new LinkedHashMap<String, ChannelInfo>();
            while (c.moveToNext()) {
                String id = c.getString(ChannelColumns.CHANNEL_ID.ordinal());
                channelList.put(id, new ChannelInfo(id,
                        c.getString(ChannelColumns.CHANNEL_NAME_EN.ordinal()),
                        c.getString(ChannelColumns.CHANNEL_NAME_ZH.ordinal())));
            }
            return channelList;
        } finally {
            if (c != null)
                c.close();
            if (db != null)
                db.close();
        }
    }

    public void clear() {
        super.clear(CHANNEL_TABLE);
    }
}
