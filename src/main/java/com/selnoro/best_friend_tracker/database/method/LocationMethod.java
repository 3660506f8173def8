/*
 * Reads and writes location records in the SQLite table locationTable. It works through the open
 * helper given to the constructor, turning each row into a LocationData and back. Every full-row
 * read goes through the private getCursor, which selects the same seven columns with an optional
 * WHERE clause and no ORDER BY. So the "last" or "newest" rows the getters pick are just the final
 * rows in the order SQLite returns them. Inserts use ContentValues and deletes bind "?" arguments,
 * the isMy flag is stored as 1 or 0, and each reading method closes its cursor before returning.
 */
package com.selnoro.best_friend_tracker.database.method;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnoro.best_friend_tracker.data.LocationData;
import com.selnoro.best_friend_tracker.database.MyOpenHelper;
import com.selnoro.best_friend_tracker.database.TimeComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 位置資訊的資料庫操作
 */
public class LocationMethod {

    /**
     * Source of readable and writable database handles for every method; the class holds no other
     * state, and no method closes the database itself.
     */
    private MyOpenHelper mOpenHelper;

    /**
     * 位置資訊資料庫語法構造子
     * @param openHelper 資料庫建構物
     */
    public LocationMethod(MyOpenHelper openHelper) {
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

        // With null selection and selectionArgs the query returns every row. No groupBy, having or
        // orderBy is passed, so row positions follow SQLite's default order, and the callers'
        // moveToLast and index windows depend on that order.
        Cursor cursor = db.query("locationTable",new String[]{
                "autoId",
                "deviceID",
                "nickname",
                "createTime",
                "lat",
                "lng",
                "isMy"
        },selection,selectionArgs,null,null,null);

        return cursor;
    }

    /**
     * 回傳位置資訊資料庫總長度
     * @return 位置資訊資料庫總長度
     */
    public int getCount(){
        Cursor cursor = getCursor(null,null);
        // Counts every row, both this device's records and friends' records, since no selection is
        // applied.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * 將位置資訊資料庫轉為位置資訊陣列
     * @return 位置資訊陣列
     */
    public ArrayList<LocationData> getArray(){
        ArrayList<LocationData> array = new ArrayList<>();
        Cursor cursor = getCursor(null,null);
        // Visits positions 0 to count-1 in query order; an empty table yields an empty list rather
        // than null.
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            int autoId = cursor.getInt(cursor.getColumnIndex("autoId"));
            String deviceID = cursor.getString(cursor.getColumnIndex("deviceID"));
            String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
            long createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
            double lat = cursor.getDouble(cursor.getColumnIndex("lat"));
            double lng = cursor.getDouble(cursor.getColumnIndex("lng"));
            // isMy is stored as an integer, so any non-zero value reads back as true.
            boolean isMy = cursor.getInt(cursor.getColumnIndex("isMy")) != 0;

            LocationData data = new LocationData(autoId,deviceID,nickname,createTime,lat,lng,isMy);
            array.add(data);
        }
        cursor.close();
        return array;
    }

    /**
     * 取得此裝置該資料庫中的最新位置資料
     * @return 此裝置該資料庫中的最新位置資料
     */
    public LocationData getMyLast(){
        LocationData data = null;
        String selection = "isMy = ?";
        // The text "1" is bound against isMy, which add writes as 1 for this device's records.
        String[] selectionArgs = new String[]{"1"};
        Cursor cursor = getCursor(selection, selectionArgs);
        // moveToLast returns false on an empty result, so the method returns null when no own
        // record exists.
        if (cursor.moveToLast()){
            int autoId = cursor.getInt(cursor.getColumnIndex("autoId"));
            String deviceID = cursor.getString(cursor.getColumnIndex("deviceID"));
            String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
            long createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
            double lat = cursor.getDouble(cursor.getColumnIndex("lat"));
            double lng = cursor.getDouble(cursor.getColumnIndex("lng"));
            boolean isMy = cursor.getInt(cursor.getColumnIndex("isMy")) != 0;
            data = new LocationData(autoId,deviceID,nickname,createTime,lat,lng,isMy);
        }
        cursor.close();
        return data;
    }

    /**
     * 取得朋友們該資料庫中的最新位置資料
     * @return 朋友們該資料庫中的最新位置資料
     */
    public LocationData getFriendsLast(){
        LocationData data = null;
        String selection = "isMy = ?";
        // "0" selects rows written with isMy false; the result is the last such row across all
        // friends together, not one per device.
        String[] selectionArgs = new String[]{"0"};
        Cursor cursor = getCursor(selection, selectionArgs);
        if (cursor.moveToLast()){
            int autoId = cursor.getInt(cursor.getColumnIndex("autoId"));
            String deviceID = cursor.getString(cursor.getColumnIndex("deviceID"));
            String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
            long createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
            double lat = cursor.getDouble(cursor.getColumnIndex("lat"));
            double lng = cursor.getDouble(cursor.getColumnIndex("lng"));
            boolean isMy = cursor.getInt(cursor.getColumnIndex("isMy")) != 0;
            data = new LocationData(autoId,deviceID,nickname,createTime,lat,lng,isMy);
        }
        cursor.close();
        return data;
    }

    /**
     * 回傳該ID裝置在該資料庫中的最新位置資料
     * @param deviceId 裝置ID
     * @return 該ID裝置在該資料庫中的最新位置資料
     */
    public LocationData getLastForId(String deviceId){
        LocationData data = null;
        String selection = "deviceID = ?";
        String[] selectionArgs = new String[]{
                deviceId
        };
        Cursor cursor = getCursor(selection, selectionArgs);
        if (cursor.moveToLast()){
            int autoId = cursor.getInt(cursor.getColumnIndex("autoId"));
            String device_ID = cursor.getString(cursor.getColumnIndex("deviceID"));
            String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
            long createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
            double lat = cursor.getDouble(cursor.getColumnIndex("lat"));
            double lng = cursor.getDouble(cursor.getColumnIndex("lng"));
            boolean isMy = cursor.getInt(cursor.getColumnIndex("isMy")) != 0;
            // The cursor is closed in both branches before returning, because the row values have
            // already been copied into locals.
            cursor.close();
            data = new LocationData(autoId,device_ID,nickname,createTime,lat,lng,isMy);
        }else{
            cursor.close();
        }
        return data;
    }

    /**
     * 取得該ID裝置在該資料庫中最新的至多{max}+1個資料，依時間排序。
     * @param deviceId 裝置ID
     * @param max 長度
     * @return 裝置在該資料庫中最新的至多{max}+1個資料
     */
    public ArrayList<LocationData> getArrayForIdMax(String deviceId, int max){
        ArrayList<LocationData> array = new ArrayList<>();
        String selection = "deviceID = ?";
        String[] selectionArgs = new String[]{
                deviceId
        };
        Cursor cursor = getCursor(selection, selectionArgs);
        // Keeps at most max+1 rows from the end. For example, 10 matching rows and max 3 give last
        // 9 and startIndex 6, so rows 9, 8, 7 and 6 are read. With 3 rows and max 5, last is 2,
        // which is not above 5, so startIndex stays 0 and all 3 rows are read.
        int last = cursor.getCount()-1;
        int startIndex = 0;
        if (last > max){
            startIndex = last - max;
        }
        // Reads backward from the final row; with no matching rows last is -1, the loop body never
        // runs and an empty list is returned.
        for (int i=last;i>=startIndex;i--) {
            cursor.moveToPosition(i);
            int autoId = cursor.getInt(cursor.getColumnIndex("autoId"));
            String device_Id = cursor.getString(cursor.getColumnIndex("deviceID"));
            String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
            long createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
            double lat = cursor.getDouble(cursor.getColumnIndex("lat"));
            double lng = cursor.getDouble(cursor.getColumnIndex("lng"));
            boolean isMy = cursor.getInt(cursor.getColumnIndex("isMy")) != 0;
            LocationData data = new LocationData(autoId,device_Id,nickname,createTime,lat,lng,isMy);
            array.add(data);
        }
        Comparator<LocationData> comp = new TimeComparator();
        // The returned order is set by TimeComparator, not by the backward read above.
        Collections.sort(array,comp);
        cursor.close();
        return array;
    }

    /**
     * 取得此裝置在該資料庫中最新的至多{max}+1個資料，依時間排序。
     * @param max 長度
     * @return 取得此裝置在該資料庫中最新的至多{max}+1個資料
     */
    public ArrayList<LocationData> getMyArrayForIdMax(int max){
        ArrayList<LocationData> array = new ArrayList<>();
        String selection = "isMy = ?";
        String[] selectionArgs = new String[]{"1"};
        // Same window as getArrayForIdMax, but it filters on isMy = 1 instead of a device ID. So
        // it covers every own record, whatever deviceID they carry.
        Cursor cursor = getCursor(selection, selectionArgs);
        int last = cursor.getCount()-1;
        int startIndex = 0;
        if (last > max){
            startIndex = last - max;
        }
        for (int i=last;i>=startIndex;i--) {
            cursor.moveToPosition(i);
            int autoId = cursor.getInt(cursor.getColumnIndex("autoId"));
            String device_Id = cursor.getString(cursor.getColumnIndex("deviceID"));
            String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
            long createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
            double lat = cursor.getDouble(cursor.getColumnIndex("lat"));
            double lng = cursor.getDouble(cursor.getColumnIndex("lng"));
            boolean isMy = cursor.getInt(cursor.getColumnIndex("isMy")) != 0;
            LocationData data = new LocationData(autoId,device_Id,nickname,createTime,lat,lng,isMy);
            array.add(data);
        }
        Comparator<LocationData> comp = new TimeComparator();
        Collections.sort(array,comp);
        cursor.close();
        return array;
    }

    /**
     * 新增位置資訊
     * @param locationData 位置資訊
     */
    public void add(LocationData locationData){
        // autoId from locationData is not put, so the insert leaves that column out of the written
        // values.
        ContentValues values = new ContentValues();
        values.put("deviceID",locationData.getDeviceID());
        values.put("nickname",locationData.getNickname());
        values.put("createTime",locationData.getTime());
        values.put("lat",locationData.getLat());
        values.put("lng",locationData.getLng());
        // The boolean becomes 1 or 0 so that the isMy = ? selections in the getters match it.
        values.put("isMy",locationData.getIsMy() ? 1 : 0);

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // The row ID or -1 returned by insert is not checked, so a failed insert passes silently.
        db.insert("locationTable",null,values);
    }

    /**
     * 刪除指定自動編號的位置資訊
     * @param autoId 該位置資訊的自動編號
     */
    public void delete(int autoId){
        String selection = "autoId = ?";
        String[] selectionArgs = new String[]{
                String.valueOf(autoId)
        };
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Deletes only the row whose autoId matches; if none matches, nothing changes.
        db.delete("locationTable",selection,selectionArgs);
    }

    /**
     * 刪除位置資訊內的所有資料
     */
    public void deleteAll(){
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Removes every row, both own and friends' records, in one statement.
        db.execSQL("DELETE FROM locationTable;");
    }

    /**
     * 取得是否已新增過位置資訊
     * @param createTime 建構時間
     * @return 是否已新增過位置資訊
     */
    public boolean getIsAdded(long createTime){
        boolean isAdded;
        String selection = "createTime = ?";
        String[] selectionArgs = {
                ""+createTime
        };
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor cursor = db.query("locationTable",new String[]{
                "createTime"
        },selection,selectionArgs,null,null,null);
        // Any match counts, so duplicates with the same createTime still give true, and an empty
        // result gives false.
        if (cursor.getCount()==0){
            isAdded = false;
        }else{
            isAdded = true;
        }
        cursor.close();
        return isAdded;
    }

}
