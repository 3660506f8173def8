/*
 * Checks the database helper's schema on a fresh install and on an upgrade from a version-3 file.
 * On a fresh install the helper must create exactly the five tables in TABLES. For the upgrade,
 * the test writes the four old tables with one row each straight through SQLiteDatabase and marks
 * the file as version 3. It then opens MyOpenHelper and reads each row back through the helper's
 * friend, black and location accessors. Finally it expects version 4, the new tables present, and
 * every old table left with no rows.
 */
package com.selnoro.best_friend_tracker.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.selnoro.best_friend_tracker.data.BlackData;
import com.selnoro.best_friend_tracker.data.FriendData;
import com.selnoro.best_friend_tracker.data.LocationData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MyOpenHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The new-install test compares these names for equality, so an extra table fails it. After
     * the upgrade only containsAll is checked, because the old tables may still exist.
     */
    private static final Set<String> TABLES = Set.of("friendTable", "blackTable", "locationTable", "chatTable", "people_table");

    /**
     * Collects every table named in sqlite_master, then drops android_metadata and
     * sqlite_sequence. Android and AUTOINCREMENT add those on their own, and keeping them would
     * break the equality check.
     */
    private static Set<String> tables(SQLiteDatabase db) {
        Set<String> names = new HashSet<>();
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        names.removeAll(Set.of("android_metadata", "sqlite_sequence"));
        return names;
    }

    @Test
    public void newInstallCreatesTheFiveTables() {
        // Opening the database on an empty file is what runs the helper's table creation.
        assertEquals(TABLES, tables(new MyOpenHelper(app).getReadableDatabase()));
    }

    @Test
    public void versionThreeRowsMoveIntoTheNewTables() {
        // Builds the old file at the path the helper opens, so the helper finds an existing
        // version-3 database rather than creating a new one.
        File file = app.getDatabasePath(MyOpenHelper.DATABASE_NAME);
        // openOrCreateDatabase needs the database directory to exist first.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE friend_table (auto_id INTEGER PRIMARY KEY, deviceID TEXT, name TEXT, create_time TEXT, marker_type INTEGER)");
        old.execSQL("CREATE TABLE black_table (auto_id INTEGER PRIMARY KEY, deviceID TEXT, name TEXT, blockade_time TEXT)");
        old.execSQL("CREATE TABLE location_table (auto_id INTEGER PRIMARY KEY, deviceID TEXT, name TEXT, time TEXT, lat TEXT, lng TEXT)");
        old.execSQL("CREATE TABLE my_location_table (auto_id INTEGER PRIMARY KEY, name TEXT, time TEXT, lat TEXT, lng TEXT)");
        // The old schema stores times and coordinates as TEXT. The assertions below expect numbers
        // back (create_time "100" becomes 100, lng "121.5" becomes 121.5), so the upgrade must
        // convert them.
        old.execSQL("INSERT INTO friend_table (deviceID, name, create_time, marker_type) VALUES (?, ?, ?, ?)", new Object[]{"f1", "Amy", "100", 3});
        old.execSQL("INSERT INTO black_table (deviceID, name, blockade_time) VALUES (?, ?, ?)", new Object[]{"b1", "Bob", "200"});
        old.execSQL("INSERT INTO location_table (deviceID, name, time, lat, lng) VALUES (?, ?, ?, ?, ?)", new Object[]{"f1", "Amy", "300", "25.5", "121.5"});
        old.execSQL("INSERT INTO my_location_table (name, time, lat, lng) VALUES (?, ?, ?, ?)", new Object[]{"Me", "400", "24.1", "120.6"});
        // Version 3 makes the helper upgrade this file instead of creating it. Closing releases
        // the file before the helper opens it.
        old.setVersion(3);
        old.close();

        MyOpenHelper helper = new MyOpenHelper(app);
        // Rows are looked up by their old deviceID. f1 must come back with nickname Amy, marker
        // type 3 and time 100.
        FriendData friend = helper.mFriendMethod.get("f1");
        assertEquals("Amy", friend.getNickname());
        assertEquals(3, friend.getMarkerType());
        assertEquals(100, friend.getCreateTime());
        BlackData black = helper.mBlackMethod.get("b1");
        assertEquals("Bob", black.getNickname());
        assertEquals(200, black.getTime());
        // getFriendsLast takes its row from location_table and getMyLast from my_location_table.
        // Each old table holds one row, so "last" is that row.
        LocationData theirs = helper.mLocationMethod.getFriendsLast(), mine = helper.mLocationMethod.getMyLast();
        assertEquals(300, theirs.getTime());
        assertEquals(121.5, theirs.getLng(), 0);
        assertEquals(400, mine.getTime());
        assertEquals(24.1, mine.getLat(), 0);

        SQLiteDatabase db = helper.getReadableDatabase();
        assertEquals(4, db.getVersion());
        assertTrue(tables(db).containsAll(TABLES));
        // The old tables may survive the upgrade, but their rows must have been moved out, leaving
        // zero in each.
        for (String t : new String[]{"friend_table", "black_table", "location_table", "my_location_table"}) {
            assertEquals(0, DatabaseUtils.queryNumEntries(db, t));
        }
    }
}
