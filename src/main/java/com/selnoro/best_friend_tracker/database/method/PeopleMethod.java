/*
 * Stores and reads people records in people_table through the supplied open helper, mapping each
 * row to a PeopleData. Full-row reads go through getCursor, which selects seven columns with an
 * optional WHERE clause and no ordering. getAllUnread instead queries the table directly for one
 * column. add and change write the same six columns and leave auto_id out; change and delete find
 * their row by auto_id, while get looks up by deviceID. hasUnread is stored as 1 or 0 and read
 * back as non-zero for true.
 */
package com.selnoro.best_friend_tracker.database.method;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnoro.best_friend_tracker.data.PeopleData;
import com.selnoro.best_friend_tracker.database.MyOpenHelper;

import java.util.ArrayList;

/**
 * 人物資訊的資料庫操作
 */
public class PeopleMethod {

    /**
     * Shared source of database handles for every method; no other state is kept.
     */
    private MyOpenHelper mOpenHelper;

    /**
     * 人物資訊資料庫語法構造子
     * @param openHelper 資料庫建構物
     */
    public PeopleMethod(MyOpenHelper openHelper) {
        mOpenHelper = openHelper;
    }

    /**
     * 回傳資料庫指標
     * @param selection 選擇欄
     * @param selectionArgs 選擇參數
     * @return 資料庫指標
     */
    private Cursor getCursor(String selection, String[] selectionArgs) {

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        // Column names here are auto_id and create_time, unlike autoId and createTime in the
        // location table. The getColumnIndex calls below must use these exact spellings.
        Cursor cursor = db.query("people_table",new String[]{
                "auto_id",
                "deviceID",
                "nickname",
                "photoPath",
                "create_time",
                "hasUnread",
                "sayHiTime",
        },selection,selectionArgs,null,null,null);

        return cursor;
    }

    /**
     * 新增人物資訊
     * @param peopleData 人物資訊
     */
    public void add(PeopleData peopleData){
        ContentValues values = new ContentValues();
        values.put("deviceID",peopleData.getDeviceID());
        values.put("nickname",peopleData.getNickname());
        values.put("photoPath",peopleData.getPhotoPath());
        values.put("create_time",peopleData.getCreateTime());
        // Stored as 1 or 0 so that getAllUnread's hasUnread = ? selection with "1" matches it.
        values.put("hasUnread",peopleData.getHasUnread() ? 1 : 0);
        values.put("sayHiTime",peopleData.getSayHiTime());

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.insert("people_table",null,values);
    }

    /**
     * 更改原有人物資訊
     * @param peopleData 更改後的此人物資訊，用自動編號作為搜尋依據。
     */
    public void change(PeopleData peopleData){
        ContentValues values = new ContentValues();
        values.put("deviceID",peopleData.getDeviceID());
        values.put("nickname",peopleData.getNickname());
        values.put("photoPath",peopleData.getPhotoPath());
        values.put("create_time",peopleData.getCreateTime());
        values.put("hasUnread",peopleData.getHasUnread() ? 1 : 0);
        values.put("sayHiTime",peopleData.getSayHiTime());

        // The row is found by the autoId carried in peopleData, and all six columns, deviceID
        // included, are overwritten. If no row has that auto_id, the update changes nothing.
        String selection = "auto_id = ?";
        String[] selectionArgs = {
                String.valueOf(peopleData.getAutoId())
        };

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.update("people_table",values,selection,selectionArgs);

    }

    /**
     * 刪除指定人物編號的資料
     * @param autoId 該人物的自動編號
     */
    public void delete(int autoId){
        String selection = "auto_id = ?";
        String[] selectionArgs = {
                String.valueOf(autoId)
        };

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Removes only the row with that auto_id; an unknown ID leaves the table unchanged.
        db.delete("people_table",selection,selectionArgs);
    }

    /**
     * 以{deviceId}搜尋指定的人物資料並回傳
     * @param deviceId 人物裝置ID
     * @return 該人物資料
     */
    public PeopleData get(String deviceId){
        PeopleData data = null;
        String selection = "deviceID = ?";
        String[] selectionArgs = new String[]{
                deviceId
        };
        Cursor cursor = getCursor(selection, selectionArgs);
        // If several rows share the deviceID, the last one in query order is returned; with no
        // match, moveToLast is false and null is returned.
        if (cursor.moveToLast()){
            int autoId = cursor.getInt(cursor.getColumnIndex("auto_id"));
            String deviceID = cursor.getString(cursor.getColumnIndex("deviceID"));
            String name = cursor.getString(cursor.getColumnIndex("nickname"));
            String photoPath = cursor.getString(cursor.getColumnIndex("photoPath"));
            long createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
            boolean hasUnread = cursor.getInt(cursor.getColumnIndex("hasUnread")) != 0;
            long sayHiTime = cursor.getLong(cursor.getColumnIndex("sayHiTime"));
            data = new PeopleData(autoId,deviceID,name,photoPath,createTime,hasUnread,sayHiTime);
        }
        cursor.close();
        return data;
    }

    /**
     * 取得所有未讀資料的數量
     * @return 所有未讀資料的數量
     */
    public int getAllUnread(){
        int unreadCount;
        String selection = "hasUnread = ?";
        String[] selectionArgs = {"1"};
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor cursor = db.query("people_table",new String[]{
                "hasUnread"
        },selection,selectionArgs,null,null,null);
        // The result is the number of people rows flagged unread, not a count of unread items
        // within a person.
        unreadCount = cursor.getCount();
        cursor.close();
        return unreadCount;
    }

    /**
     * 將所有人物資料轉換成人物資訊陣列並回傳
     * @return 人物資訊陣列
     */
    public ArrayList<PeopleData> getArray(){
        ArrayList<PeopleData> array = new ArrayList<>();
        Cursor cursor = getCursor(null,null);
        // Visits every row in query order; an empty table gives an empty list.
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            int autoId = cursor.getInt(cursor.getColumnIndex("auto_id"));
            String deviceID = cursor.getString(cursor.getColumnIndex("deviceID"));
            String name = cursor.getString(cursor.getColumnIndex("nickname"));
            String photoPath = cursor.getString(cursor.getColumnIndex("photoPath"));
            long createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
            boolean hasUnread = cursor.getInt(cursor.getColumnIndex("hasUnread")) != 0;
            long sayHiTime = cursor.getLong(cursor.getColumnIndex("sayHiTime"));
            PeopleData peopleData = new PeopleData(autoId,deviceID,name,photoPath,createTime,hasUnread,sayHiTime);
            array.add(peopleData);
        }
        cursor.close();
        return array;
    }

}
