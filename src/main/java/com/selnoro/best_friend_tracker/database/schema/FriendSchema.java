/*
 * Defines the friendTable columns and the statement that creates the table. v2Update builds that
 * table and copies every row of the older friend_table into it. For each row it keeps deviceID,
 * name (as nickname), create_time and marker_type. Both photo paths and the memo start empty, and
 * lastNotificationTime and hasUnread start at 0. Afterwards the old table is emptied, not dropped.
 */
package com.selnoro.best_friend_tracker.database.schema;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class FriendSchema {
	public static final String TABLE_NAME = "friendTable";
	public static final String AUTO_ID = "autoId"; // 自動流水號
	public static final String DEVICE_ID = "deviceID";
	
	public static void v2Update(SQLiteDatabase db) {
		// 建立新的表格
		db.execSQL(SQL_CREATE_TABLE);
		// 轉移舊的資料
		Cursor cursor = db.query("friend_table", new String[]{"auto_id", "deviceID", "name", "create_time", "marker_type"}, null, null, null, null, null);
		// The loop walks the cursor by position from 0 to getCount()-1; an empty old table inserts
		// nothing and still ends with the DELETE.
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			String deviceId = cursor.getString(cursor.getColumnIndex("deviceID"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			// create_time is parsed from its string form, so a null or non-numeric value throws
			// and leaves earlier copied rows in place.
			long time = Long.parseLong(cursor.getString(cursor.getColumnIndex("create_time")));
			int type = cursor.getInt(cursor.getColumnIndex("marker_type"));
			ContentValues values = new ContentValues();
			values.put(DEVICE_ID, deviceId);
			values.put(NICKNAME, name);
			values.put(PHOTO_PATH, "");
			values.put(PHOTO_PATH_BLUR, "");
			values.put(MARKER_TYPE, type);
			values.put(MEMO, "");
			// Every migrated friend starts with no notification time and no unread flag, whatever
			// state the old row held.
			values.put(LAST_NOTIFICATION_TIME, 0);
			values.put(HAS_UNREAD, 0);
			values.put(CREATE_TIME, time);
			db.insert(TABLE_NAME, null, values);
		}
		cursor.close();
		// 刪除舊的資料
		db.execSQL("DELETE FROM friend_table;");
	}

	public static final String NICKNAME = "nickname"; // 名字
	public static final String PHOTO_PATH = "photoPath"; //路徑
	public static final String PHOTO_PATH_BLUR = "photoPathBlur"; //路徑
	public static final String MARKER_TYPE = "markerType"; //大頭貼框框型式
	public static final String MEMO = "memo"; //記事
	public static final String LAST_NOTIFICATION_TIME = "lastNotificationTime"; //最後通知時間
	public static final String CREATE_TIME = "createTime"; //創建時間
	public static final String HAS_UNREAD = "hasUnread"; //無讀取資訊
	
	/**
	 * Column order here only shapes the table; inserts name columns through ContentValues, so it
	 * can change without touching v2Update.
	 */
	public static final String SQL_CREATE_TABLE =
		    "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
		    AUTO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
		    DEVICE_ID + " TEXT, " + 
		    NICKNAME + " TEXT, " + 
		    PHOTO_PATH + " TEXT, " + 
		    PHOTO_PATH_BLUR + " TEXT, " + 		    
		    MARKER_TYPE + " INTEGER, " + 
		    MEMO + " TEXT, " + 
		    LAST_NOTIFICATION_TIME + " INTEGER, " + 
		    HAS_UNREAD + " INTEGER, " + 
		    CREATE_TIME + " INTEGER" +  
		    ")";
}
