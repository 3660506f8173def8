/*
 * Defines locationTable, which holds position fixes for friends and for the device itself, told
 * apart by the isMy column. Each of v2Update_1 and v2Update_2 creates the table if it is missing.
 * They then copy one old table into it and empty that old table. Since both use IF NOT EXISTS,
 * either may run first. The first call builds the table, and the second only adds rows.
 */
package com.selnoro.best_friend_tracker.database.schema;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 更新後就由此Class管理，原本舊的location & my_location 就不會再更新資料
 *
 */
public class LocationSchema {
	public static final String TABLE_NAME = "locationTable";
	public static final String AUTO_ID = "autoId";
	public static final String DEVICE_ID = "deviceID";
	
	/**
	 * Copies location_table rows as friend fixes: deviceID, name, time, lat and lng carry over,
	 * and isMy is set to 0.
	 */
	public static void v2Update_1(SQLiteDatabase db) {
		// 建立新的表格
		db.execSQL(SQL_CREATE_TABLE);
		// 轉移舊的資料
		Cursor cursor = db.query("location_table", new String[]{"auto_id", "deviceID", "name", "time", "lat", "lng"}, null, null, null, null, null);
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			String deviceId = cursor.getString(cursor.getColumnIndex("deviceID"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			long time = Long.parseLong(cursor.getString(cursor.getColumnIndex("time")));
			// lat and lng are stored as text in the old table and parsed to doubles; the new
			// columns are REAL. A null or unparsable value throws NumberFormatException.
			double lat = Double.parseDouble(cursor.getString(cursor.getColumnIndex("lat")));
			double lng = Double.parseDouble(cursor.getString(cursor.getColumnIndex("lng")));
			ContentValues values = new ContentValues();
			values.put(DEVICE_ID, deviceId);
			values.put(NICKNAME, name);
			values.put(CREATE_TIME, time);
			values.put(LAT, lat);
			values.put(LNG, lng);
			values.put(IS_MY, 0);
			
			db.insert(TABLE_NAME, null, values);
		}
		cursor.close();
		// 刪除舊的資料
		db.execSQL("DELETE FROM location_table;");
	}

	/**
	 * Copies my_location_table rows as the device's own fixes with isMy set to 1. The old table
	 * has no deviceID, so DEVICE_ID is left out and stays NULL in these rows.
	 */
	public static void v2Update_2(SQLiteDatabase db) {
		// 建立新的表格
		db.execSQL(SQL_CREATE_TABLE);
		// 轉移舊的資料
		Cursor cursor = db.query("my_location_table", new String[]{"auto_id", "name", "time", "lat", "lng"}, null, null, null, null, null);
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			String name = cursor.getString(cursor.getColumnIndex("name"));
			long time = Long.parseLong(cursor.getString(cursor.getColumnIndex("time")));
			double lat = Double.parseDouble(cursor.getString(cursor.getColumnIndex("lat")));
			double lng = Double.parseDouble(cursor.getString(cursor.getColumnIndex("lng")));
			ContentValues values = new ContentValues();
			values.put(NICKNAME, name);
			values.put(CREATE_TIME, time);
			values.put(LAT, lat);
			values.put(LNG, lng);
			// isMy 1 marks rows from my_location_table; v2Update_1 writes 0 for friend rows.
			values.put(IS_MY, 1);
			
			db.insert(TABLE_NAME, null, values);
		}
		cursor.close();
		// 刪除舊的資料
		db.execSQL("DELETE FROM my_location_table;");
	}	
	
	public static final String NICKNAME = "nickname"; // 名子
	public static final String CREATE_TIME = "createTime"; // 定位時間
	public static final String LAT = "lat"; // latitude 緯度
	public static final String LNG = "lng"; // longitude 經度
	public static final String IS_MY = "isMy"; // isMy
	
	/**
	 * createTime is INTEGER and holds the parsed long from the old time column; lat and lng are
	 * REAL.
	 */
	public static final String SQL_CREATE_TABLE =
		    "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
		    AUTO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
		    DEVICE_ID + " TEXT, " + 
		    NICKNAME + " TEXT, " + 
		    CREATE_TIME + " INTEGER, " + 
		    LAT + " REAL, " + 
		    LNG + " REAL, " + 
		    IS_MY + " INTEGER" + 
		    ")";
	
}
