/*
 * Defines the blackTable column names and its CREATE statement, and moves rows from the older
 * black_table into it. v2Update first creates the new table, then copies each old row: name
 * becomes nickname, blockade_time becomes time, and photo path and memo start empty. Finally it
 * deletes the old table's rows but does not drop the table.
 */
package com.selnoro.best_friend_tracker.database.schema;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class BlackSchema {
	
	public static final String TABLE_NAME = "blackTable";
	public static final String AUTO_ID = "autoId";
	public static final String DEVICE_ID = "deviceID";
	
	public static void v2Update(SQLiteDatabase db) {
		// 建立新的表格
		db.execSQL(SQL_CREATE_TABLE);
		// 轉移舊的資料
		Cursor cursor = db.query("black_table", new String[]{"auto_id", "deviceID", "name", "blockade_time"}, null, null, null, null, null);
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			String deviceId = cursor.getString(cursor.getColumnIndex("deviceID"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			// blockade_time is read as text and parsed, so a null or non-numeric value throws
			// NumberFormatException; rows inserted before that point stay in blackTable.
			long blockTime = Long.parseLong(cursor.getString(cursor.getColumnIndex("blockade_time")));
			ContentValues values = new ContentValues();
			values.put(DEVICE_ID, deviceId);
			values.put(NICKNAME, name);
			values.put(PHOTO_PATH, "");
			values.put(MEMO, "");
			values.put(TIME, blockTime);
			db.insert(TABLE_NAME, null, values);
		}
		cursor.close();
		// 刪除舊的資料
		db.execSQL("DELETE FROM black_table;");
	}
	
	public static final String NICKNAME = "nickname";
	public static final String PHOTO_PATH = "photoPath";
	public static final String MEMO  = "memo";	
	public static final String TIME = "time";
	
	
	/**
	 * AUTO_ID is never put during migration, so copied rows get fresh autoId values. IF NOT EXISTS
	 * lets the create run again without error.
	 */
	public static final String SQL_CREATE_TABLE =
		    "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
		    AUTO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
		    DEVICE_ID + " TEXT, " + 
		    NICKNAME + " TEXT, " + 
		    PHOTO_PATH + " TEXT, " + 
		    MEMO + " TEXT, " + 
		    TIME + " INTEGER" + 
		    ")";	
	
}
