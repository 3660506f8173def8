/*
 * Reads and writes rows of blackTable through the shared MyOpenHelper, converting between cursor
 * rows and BlackData objects. Queries go through getCursor, which returns an open cursor, and each
 * public reader closes it before returning. Writes locate rows by autoId, while get and
 * getStringArray work by deviceID.
 */
package com.selnoro.best_friend_tracker.database.method;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnoro.best_friend_tracker.data.BlackData;
import com.selnoro.best_friend_tracker.database.MyOpenHelper;

import java.util.ArrayList;

public class BlackMethod {

    private MyOpenHelper mOpenHelper;

    public BlackMethod(MyOpenHelper openHelper) {
        mOpenHelper = openHelper;
    }

    /**
     * Selects all six columns from blackTable, and a null selection returns every row. With no
     * ORDER BY the row order is left to SQLite, so row positions and the last row have no
     * guaranteed meaning.
     */
    private Cursor getCursor(String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        String[] projection = {
                "autoId",
                "deviceID",
                "nickname",
                "photoPath",
                "memo",
                "time"
        };
        String sortOrder = null;
        Cursor cursor = db.query(
                "blackTable",
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder);

        return cursor;
    }
    /**
     * Loads the whole table only to count it; the result is zero when the table is empty.
     */
    public int getCount(){
        Cursor cursor = getCursor(null, null);

        int cursorCount = cursor.getCount();

        cursor.close();
        return cursorCount;

    }

    public ArrayList<BlackData> getArray(){
        ArrayList<BlackData> dataArray = new ArrayList<>();

        Cursor cursor = getCursor(null, null);
        // The cursor's count is fixed, so each index from 0 to count-1 maps to exactly one row. An
        // empty table leaves the list empty rather than null.
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);

            int autoId = cursor.getInt(cursor.getColumnIndex("autoId"));
            String deviceID = cursor.getString(cursor.getColumnIndex("deviceID"));
            String name = cursor.getString(cursor.getColumnIndex("nickname"));
            String photoPath = cursor.getString(cursor.getColumnIndex("photoPath"));
            String memo = cursor.getString(cursor.getColumnIndex("memo"));
            long time = cursor.getLong(cursor.getColumnIndex("time"));

            BlackData data = new BlackData(autoId, deviceID, name, photoPath, memo, time);
            dataArray.add(data);
        }

        cursor.close();
        return dataArray;
    }

    /**
     * autoId is left out so AUTOINCREMENT assigns it. The row id returned by insert is not passed
     * back, so a caller that needs the new autoId must look the row up again.
     */
    public void add(BlackData blackData){
        ContentValues values = new ContentValues();
        values.put("deviceID", blackData.getDeviceID());
        values.put("nickname", blackData.getNickname());
        values.put("photoPath", blackData.getPhotoPath());
        values.put("memo", blackData.getMemo());
        values.put("time", blackData.getTime());


        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        db.insert("blackTable",
                null,
                values);
    }

    /**
     * Removes at most one row because autoId is the primary key. An id with no matching row
     * changes nothing.
     */
    public void delete(int autoId){
        String mSelection = "autoId = ?";
        String[] mSelectionArgs = {String.valueOf(autoId)};

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.delete("blackTable",
                mSelection,
                mSelectionArgs);
    }

    /**
     * Overwrites every column except autoId on the row whose autoId equals blackData.getAutoId().
     * If no row matches, nothing changes and no row is added.
     */
    public void change(BlackData blackData){
        ContentValues values = new ContentValues();
        values.put("deviceID", blackData.getDeviceID());
        values.put("nickname", blackData.getNickname());
        values.put("photoPath", blackData.getPhotoPath());
        values.put("memo", blackData.getMemo());
        values.put("time", blackData.getTime());

        String selection = "autoId = ?";
        String[] selectionArgs = {String.valueOf(blackData.getAutoId())};

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.update("blackTable",
                values,
                selection,
                selectionArgs);
    }

    public BlackData get(String deviceID){
        BlackData dataItem = null;

        String selection = "deviceID = ?";
        String[] selectionArgs = {deviceID};
        Cursor cursor = getCursor(selection, selectionArgs);

        // When several rows share the deviceID, moveToLast picks the cursor's final row. With no
        // match it returns false and get returns null, so callers must check for null.
        if(cursor.moveToLast()) {

            int autoId = cursor.getInt(cursor.getColumnIndex("autoId"));
            String deviceIDString = cursor.getString(cursor.getColumnIndex("deviceID"));
            String name = cursor.getString(cursor.getColumnIndex("nickname"));
            String photoPath = cursor.getString(cursor.getColumnIndex("photoPath"));
            String memo = cursor.getString(cursor.getColumnIndex("memo"));
            long time = cursor.getLong(cursor.getColumnIndex("time"));

            dataItem = new BlackData(autoId, deviceIDString, name, photoPath, memo, time);
        }

        cursor.close();
        return dataItem;
    }

    /**
     * Returns deviceIDs in cursor order and keeps duplicates if the same deviceID was stored more
     * than once.
     */
    public ArrayList<String> getStringArray(){
        ArrayList<String> mDeviceIdList = new ArrayList<>();

        Cursor cursor = getCursor(null, null);
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);

            String deviceID = cursor.getString(cursor.getColumnIndex("deviceID"));

            mDeviceIdList.add(deviceID);
        }

        cursor.close();
        return mDeviceIdList;
    }
}
