/*
 * Opens and versions the app's SQLite file: it creates five tables on first use and brings older
 * files up to the current version in onUpgrade. It also builds five accessor objects, each given a
 * reference to this helper, so the table code shares one SQLiteOpenHelper for its readable and
 * writable databases.
 */
package com.selnoro.best_friend_tracker.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.selnoro.best_friend_tracker.database.method.BlackMethod;
import com.selnoro.best_friend_tracker.database.method.ChatMethod;
import com.selnoro.best_friend_tracker.database.method.FriendMethod;
import com.selnoro.best_friend_tracker.database.method.LocationMethod;
import com.selnoro.best_friend_tracker.database.method.PeopleMethod;
import com.selnoro.best_friend_tracker.database.schema.BlackSchema;
import com.selnoro.best_friend_tracker.database.schema.FriendSchema;
import com.selnoro.best_friend_tracker.database.schema.LocationSchema;

public class MyOpenHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "Database.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the old and new numbers the
     * next time the file is opened. onUpgrade only acts when the new number is 4 or 5.
     */
    public static final int DATABASE_VERSION = 4;

    private static final String TAG = MyOpenHelper.class.toString();

    /**
     * These five fields are initialised right after the super call and before the constructor
     * body. The accessor constructors shown here only store the reference, so no database is
     * opened at this point.
     */
    public FriendMethod mFriendMethod = new FriendMethod(this);
    public BlackMethod mBlackMethod = new BlackMethod(this);
    public PeopleMethod mPeopleMethod = new PeopleMethod(this);
    public ChatMethod mChatMethod = new ChatMethod(this);
    public LocationMethod mLocationMethod = new LocationMethod(this);

    public MyOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column spellings differ between tables: deviceID in most, deviceId in chatTable, and
        // auto_id and create_time in people_table. Every query string in the accessors must match
        // these spellings exactly.
        db.execSQL("CREATE TABLE IF NOT EXISTS locationTable (autoId INTEGER PRIMARY KEY AUTOINCREMENT, deviceID TEXT, nickname TEXT, createTime INTEGER, lat REAL, lng REAL, isMy INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS blackTable (autoId INTEGER PRIMARY KEY AUTOINCREMENT, deviceID TEXT, nickname TEXT, photoPath TEXT, memo TEXT, time INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS chatTable (autoId INTEGER PRIMARY KEY AUTOINCREMENT, deviceId TEXT, nickname TEXT, createTime INTEGER, message TEXT, isMy INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS people_table (auto_id INTEGER PRIMARY KEY AUTOINCREMENT, deviceID TEXT, nickname TEXT, photoPath TEXT, create_time INTEGER, hasUnread INTEGER, sayHiTime INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS friendTable (autoId INTEGER PRIMARY KEY AUTOINCREMENT, deviceID TEXT, nickname TEXT, photoPath TEXT, photoPathBlur TEXT, markerType INTEGER, memo TEXT, lastNotificationTime INTEGER, hasUnread INTEGER, createTime INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            Log.e(TAG, "Database version changed!!!!!!!");

            // Only target versions 4 and 5 run the upgrade steps, and both share one fall-through
            // path; any other newVersion leaves the file unchanged. The two CREATE statements
            // repeat onCreate's, so an upgraded file ends up with chatTable and people_table like
            // a fresh one. IF NOT EXISTS keeps them harmless when the tables already exist.
            switch (newVersion) {
                case 4:
                case 5:
                    FriendSchema.v2Update(db);
                    BlackSchema.v2Update(db);
                    LocationSchema.v2Update_1(db);
                    LocationSchema.v2Update_2(db);

                    db.execSQL("CREATE TABLE IF NOT EXISTS chatTable (autoId INTEGER PRIMARY KEY AUTOINCREMENT, deviceId TEXT, nickname TEXT, createTime INTEGER, message TEXT, isMy INTEGER)");
                    db.execSQL("CREATE TABLE IF NOT EXISTS people_table (auto_id INTEGER PRIMARY KEY AUTOINCREMENT, deviceID TEXT, nickname TEXT, photoPath TEXT, create_time INTEGER, hasUnread INTEGER, sayHiTime INTEGER)");
            }
        }
    }

}
