/*
 * Stores and reads chat messages in chatTable and maps each row to ChatData. Every read goes
 * through getCursor and is filtered to one deviceId, the spelling this table uses instead of
 * deviceID. The isMy flag is written as 1 or 0 and read back as true for any non-zero value.
 * Deletion works one row at a time by autoId, and deleteAllForId builds on delete.
 */
package com.selnoro.best_friend_tracker.database.method;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnoro.best_friend_tracker.data.ChatData;
import com.selnoro.best_friend_tracker.database.MyOpenHelper;

import java.util.ArrayList;

public class ChatMethod {

    private MyOpenHelper mOpenHelper;

    public ChatMethod(MyOpenHelper openHelper) {
        mOpenHelper = openHelper;
    }

    /**
     * The selection is fixed, so every chat query is scoped to a single device and only the id
     * varies. No ORDER BY is given, so message order is whatever SQLite returns.
     */
    private Cursor getCursor(String deviceID) {
        String selection = "deviceId = ?";
        String[] selectionArgs = {deviceID};
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        String[] projection = {
                "autoId",
                "deviceId",
                "nickname",
                "createTime",
                "message",
                "isMy"
        };
        String sortOrder = null;
        Cursor cursor = db.query(
                "chatTable",
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder);

        return cursor;
    }
    /**
     * Counts the messages for one device; the result is zero when there are none.
     */
    public int getCount(String deviceID){
        Cursor cursor = getCursor(deviceID);

        int cursorCount = cursor.getCount();

        cursor.close();
        return cursorCount;

    }

    public ArrayList<ChatData> getArray(String deviceId){
        ArrayList<ChatData> dataArray = new ArrayList<>();

        Cursor cursor = getCursor(deviceId);
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);

            int autoId = cursor.getInt(cursor.getColumnIndex("autoId"));
            String deviceID = cursor.getString(cursor.getColumnIndex("deviceId"));
            String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
            long createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
            String message = cursor.getString(cursor.getColumnIndex("message"));
            // Any non-zero stored value reads as true, while add and change only ever write 1 or
            // 0.
            boolean isMy = cursor.getInt(cursor.getColumnIndex("isMy")) != 0;

            ChatData data = new ChatData(autoId, deviceID, nickname, createTime, message, isMy);
            dataArray.add(data);
        }

        cursor.close();
        return dataArray;
    }

    /**
     * Treats the cursor's final row as the latest message, which relies on SQLite's returned order
     * because no sort is given. An unknown deviceId yields null.
     */
    public ChatData getLast(String deviceId){
        ChatData data = null;

        Cursor cursor = getCursor(deviceId);
        if(cursor.moveToLast()) {
            int autoId = cursor.getInt(cursor.getColumnIndex("autoId"));
            String deviceID = cursor.getString(cursor.getColumnIndex("deviceId"));
            String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
            long createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
            String message = cursor.getString(cursor.getColumnIndex("message"));
            boolean isMy = cursor.getInt(cursor.getColumnIndex("isMy")) != 0;

            data = new ChatData(autoId, deviceID, nickname, createTime, message, isMy);
        }

        cursor.close();
        return data;
    }

    public void add(ChatData chatData){
        ContentValues values = new ContentValues();
        values.put("deviceId", chatData.getDeviceID());
        values.put("nickname", chatData.getNickname());
        values.put("createTime", chatData.getCreateTime());
        values.put("message", chatData.getMessage());
        // SQLite has no boolean type, so true is stored as 1 and false as 0.
        values.put("isMy", chatData.getIsMy()?1:0);


        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        db.insert("chatTable",
                null,
                values);
    }

    public void delete(int autoId){
        String mSelection = "autoId = ?";
        String[] mSelectionArgs = {String.valueOf(autoId)};

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.delete("chatTable",
                mSelection,
                mSelectionArgs);
    }

    /**
     * Collects the matching autoIds first and then calls delete for each one, so three messages
     * for a device mean three separate DELETE statements. With no messages the loop does nothing.
     * The query uses the readable database, while delete opens the writable one through the same
     * helper.
     */
    public void deleteAllForId(String deviceId){
        String selection = "deviceId = ?";
        String[] selectionArgs = {deviceId};

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        String[] projection = {
                "autoId"
        };
        String sortOrder = null;
        Cursor cursor = db.query(
                "chatTable",
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder);

        for(int i = 0; i < cursor.getCount(); i++){
            cursor.moveToPosition(i);

            int autoId = cursor.getInt(cursor.getColumnIndex("autoId"));
            delete(autoId);
        }

        cursor.close();
    }

    /**
     * Rewrites every column except autoId on the row matching chatData.getAutoId(). A missing row
     * is not created, and isMy is again stored as 1 or 0.
     */
    public void change(ChatData chatData){
        ContentValues values = new ContentValues();
        values.put("deviceId", chatData.getDeviceID());
        values.put("nickname", chatData.getNickname());
        values.put("createTime", chatData.getCreateTime());
        values.put("message", chatData.getMessage());
        values.put("isMy", chatData.getIsMy()?1:0);

        String selection = "autoId = ?";
        String[] selectionArgs = {String.valueOf(chatData.getAutoId())};

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.update("chatTable",
                values,
                selection,
                selectionArgs);
    }

}
