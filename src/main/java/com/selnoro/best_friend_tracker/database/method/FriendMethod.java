/*
 * Keeps the friend list in friendTable and maps each row to FriendData and back through the shared
 * MyOpenHelper. Readers go through getCursor and close the cursor before returning, while add,
 * change and delete write through the writable database. Lookups by device use deviceID, and
 * updates and deletes target autoId. getAllUnread counts the friends whose hasUnread flag is set,
 * a flag stored as 1 or 0.
 */
package com.selnoro.best_friend_tracker.database.method;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnoro.best_friend_tracker.data.FriendData;
import com.selnoro.best_friend_tracker.database.MyOpenHelper;

import java.util.ArrayList;

public class FriendMethod {

    private MyOpenHelper mOpenHelper;

    public FriendMethod(MyOpenHelper openHelper) {
        mOpenHelper = openHelper;
    }

    /**
     * Selects all ten friendTable columns and filters only when a selection is given. Without
     * ORDER BY the row order is SQLite's own. The returned cursor is open, and the caller must
     * close it.
     */
    private Cursor getCursor(String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        String[] projection = {
                "autoId",
                "deviceID",
                "nickname",
                "photoPath",
                "photoPathBlur",
                "markerType",
                "memo",
                "lastNotificationTime",
                "hasUnread",
                "createTime"
        };
        String sortOrder = null;
        Cursor cursor = db.query(
                "friendTable",
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder);

        return cursor;
    }
    /**
     * Counts every friend row; the result is zero for an empty table.
     */
    public int getCount(){
        Cursor cursor = getCursor(null, null);

        int cursorCount = cursor.getCount();

        cursor.close();
        return cursorCount;

    }

    public ArrayList<FriendData> getArray(){
        ArrayList<FriendData> dataArray = new ArrayList<>();

        Cursor cursor = getCursor(null, null);
        // Walks the rows by position from 0 to count-1 and builds one FriendData per row, in
        // cursor order.
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);

            int autoId = cursor.getInt(cursor.getColumnIndex("autoId"));
            String deviceID = cursor.getString(cursor.getColumnIndex("deviceID"));
            String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
            String photoPath = cursor.getString(cursor.getColumnIndex("photoPath"));
            String photoPathBlur = cursor.getString(cursor.getColumnIndex("photoPathBlur"));
            int markerType = cursor.getInt(cursor.getColumnIndex("markerType"));
            String memo = cursor.getString(cursor.getColumnIndex("memo"));
            long lastNotificationTime = cursor.getLong(cursor.getColumnIndex("lastNotificationTime"));
            // hasUnread is stored as an integer, and any non-zero value reads as true.
            boolean hasUnread = cursor.getInt(cursor.getColumnIndex("hasUnread")) != 0;
            long createTime = cursor.getLong(cursor.getColumnIndex("createTime"));

            FriendData friendData = new FriendData(autoId, deviceID, nickname, photoPath, photoPathBlur, markerType,
                    memo, lastNotificationTime, hasUnread, createTime);
            dataArray.add(friendData);
        }

        cursor.close();
        return dataArray;
    }

    /**
     * autoId is not set, so AUTOINCREMENT picks it, and hasUnread becomes 1 or 0. The new row id
     * from insert is discarded, so the caller's FriendData keeps whatever autoId it already held.
     */
    public void add(FriendData friendData){
        ContentValues values = new ContentValues();
        values.put("deviceID", friendData.getDeviceID());
        values.put("nickname", friendData.getNickname());
        values.put("photoPath", friendData.getPhotoPath());
        values.put("photoPathBlur", friendData.getPhotoPathBlur());
        values.put("markerType", friendData.getMarkerType());
        values.put("memo", friendData.getMemo());
        values.put("lastNotificationTime", friendData.getLastNotificationTime());
        values.put("hasUnread", friendData.getHasUnread()?1:0);
        values.put("createTime", friendData.getCreateTime());

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        db.insert("friendTable",
                null,
                values);
    }

    /**
     * Deletes by primary key, so at most one row is removed. Rows in other tables with the same
     * deviceID are not touched by this method.
     */
    public void delete(int autoId){
        String mSelection = "autoId = ?";
        String[] mSelectionArgs = {String.valueOf(autoId)};

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.delete("friendTable",
                mSelection,
                mSelectionArgs);
    }

    /**
     * Matches on autoId and overwrites the other nine columns, createTime included, with the
     * object's values. An autoId that matches no row changes nothing, and no row is added.
     */
    public void change(FriendData friendData){
        ContentValues values = new ContentValues();
        values.put("deviceID", friendData.getDeviceID());
        values.put("nickname", friendData.getNickname());
        values.put("photoPath", friendData.getPhotoPath());
        values.put("photoPathBlur", friendData.getPhotoPathBlur());
        values.put("markerType", friendData.getMarkerType());
        values.put("memo", friendData.getMemo());
        values.put("lastNotificationTime", friendData.getLastNotificationTime());
        values.put("hasUnread", friendData.getHasUnread()?1:0);
        values.put("createTime", friendData.getCreateTime());

        String selection = "autoId = ?";
        String[] selectionArgs = {String.valueOf(friendData.getAutoId())};

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.update("friendTable",
                values,
                selection,
                selectionArgs);
    }

    public FriendData get(String deviceID){
        FriendData dataItem = null;

        String selection = "deviceID = ?";
        String[] selectionArgs = {deviceID};
        Cursor cursor = getCursor(selection, selectionArgs);

        // If a deviceID appears in more than one row, the cursor's last row is returned. No match
        // returns null.
        if(cursor.moveToLast()) {

            int autoId = cursor.getInt(cursor.getColumnIndex("autoId"));
            String deviceIDString = cursor.getString(cursor.getColumnIndex("deviceID"));
            String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
            String photoPath = cursor.getString(cursor.getColumnIndex("photoPath"));
            String photoPathBlur = cursor.getString(cursor.getColumnIndex("photoPathBlur"));
            int markerType = cursor.getInt(cursor.getColumnIndex("markerType"));
            String memo = cursor.getString(cursor.getColumnIndex("memo"));
            long lastNotificationTime = cursor.getLong(cursor.getColumnIndex("lastNotificationTime"));
            boolean hasUnread = cursor.getInt(cursor.getColumnIndex("hasUnread")) != 0;
            long createTime = cursor.getLong(cursor.getColumnIndex("createTime"));

            dataItem = new FriendData(autoId, deviceIDString, nickname, photoPath, photoPathBlur, markerType,
                    memo, lastNotificationTime, hasUnread, createTime);
        }

        cursor.close();
        return dataItem;
    }

    /**
     * Lists deviceIDs in cursor order and keeps any duplicates.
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

    /**
     * Only hasUnread is projected because only the row count is needed. The text argument "1"
     * still matches rows written as 1, because SQLite converts it to a number when comparing it
     * with an INTEGER column. For example, three friends with hasUnread true give 3, and none give
     * 0.
     */
    public int getAllUnread(){
        String selection = "hasUnread = ?";
        String[] selectionArgs = {"1"};

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        String[] projection = {
                "hasUnread"
        };
        String sortOrder = null;
        Cursor cursor = db.query(
                "friendTable",
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder);

        int count = cursor.getCount();

        cursor.close();
        return count;
    }


}
