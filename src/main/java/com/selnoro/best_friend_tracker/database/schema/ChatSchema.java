/*
 * Holds the chatTable column names and the CREATE TABLE IF NOT EXISTS statement built from them;
 * each row holds one message with its device, nickname, creation time, text and an isMy integer
 * flag.
 */
package com.selnoro.best_friend_tracker.database.schema;

public class ChatSchema {
	
	public static final String TABLE_NAME = "chatTable";
	public static final String AUTO_ID = "autoId";
	
	public static final String DEVICE_ID = "deviceId";
	public static final String NICKNAME = "nickname";
	public static final String CREATE_TIME = "createTime";
	public static final String MESSAGE = "message";
	public static final String IS_MY = "isMy";
	
	/**
	 * autoId is AUTOINCREMENT, so message ids grow and are not reused.
	 */
	public static final String SQL_CREATE_TABLE =
		    "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
		    AUTO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
		    DEVICE_ID + " TEXT, " + 
		    NICKNAME + " TEXT, " + 
		    CREATE_TIME + " INTEGER, " + 
		    MESSAGE + " TEXT, " + 
		    IS_MY + " INTEGER" + 
		    ")";
	

}
