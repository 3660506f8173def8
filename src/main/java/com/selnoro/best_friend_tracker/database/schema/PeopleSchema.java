/*
 * Defines people_table for contacts who are neither friends nor blocked, with device id, nickname,
 * photo path, create time, an unread flag and the time of the last greeting. Unlike the other
 * schemas it uses snake_case names for the table, auto_id and create_time. It also has no
 * migration method.
 */
package com.selnoro.best_friend_tracker.database.schema;

public class PeopleSchema {
	public static final String TABLE_NAME = "people_table";
	public static final String AUTO_ID = "auto_id"; // 自動流水號
	public static final String DEVICE_ID = "deviceID"; // 裝置ID
	public static final String NICKNAME = "nickname"; // 名字
	public static final String PHOTO_PATH = "photoPath"; // 大頭貼路徑
	public static final String CREATE_TIME = "create_time"; // 創建時間
	public static final String HAS_UNREAD = "hasUnread";
	/**
	 * DatingInfoActivity compares this stored millisecond value with the current time to allow one
	 * greeting per 12 hours.
	 */
	public static final String SAY_HI_TIME = "sayHiTime";
	
	public static final String SQL_CREATE_TABLE =
		    "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
		    AUTO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
		    DEVICE_ID + " TEXT, " + 
		    NICKNAME + " TEXT, " + 
		    PHOTO_PATH + " TEXT, " + 
		    CREATE_TIME + " INTEGER, " + 
		    HAS_UNREAD + " INTEGER, " + 
		    SAY_HI_TIME + " INTEGER" + 
		    ")";	
		
}
