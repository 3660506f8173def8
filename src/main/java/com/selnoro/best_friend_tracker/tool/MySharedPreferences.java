/*
 * Keeps the app's persistent settings and state in one private SharedPreferences file, with a
 * typed getter and setter for each value, each keyed by a private string constant. Every setter
 * writes with commit(), so the write finishes before it returns; each getter returns a fixed
 * default while its key is absent. Four getters (the two string notification IDs, the friend
 * notification ID and the photo name) create a time-based value on their first read, store it and
 * return that stored value from then on. Latitude and longitude are stored as strings and parsed
 * to double when read.
 */
package com.selnoro.best_friend_tracker.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.GoogleMap;

public class MySharedPreferences {
    /**
     * These key strings are the names stored on disk, so changing one leaves any value already
     * saved under the old string unreachable, and its getter falls back to the default.
     */
    private static final String MAP_TYPE = "mapType";
    private static final String MY_LAT = "myLat";
    private static final String MY_LNG = "myLng";
    private static final String OLD_TOKEN = "old_token";
    private static final String NICKNAME = "nickname";
    private static final String NEARBY_DISTANCE = "nearbyDistance";
    private static final String PHOTO_PATH = "photoPath";
    /**
     * Stored under the key "token", which is separate from the "old_token" key used by OLD_TOKEN.
     */
    private static final String MY_DEVICE_ID = "token";
    private static final String LAST_FIND_TIME = "lastFindTime";
    private static final String LAST_FIND_DATING_TIME = "lastFindDatingTime";
    private static final String LAST_SEND_TIME = "lastSendTime";
    private static final String LAST_POST_TIME = "lastPostTime";
    private static final String LAST_MAIN_MAP_TOAST_TIME = "lastMainMapToastTime";
    private static final String MAIN_FRAGMENT_INDEX = "mainFragmentIndex";
    private static final String IS_FIRST_SETTING = "isFirstSetting_3";
    private static final String IS_OPEN_DATING = "isOpenDating";
    private static final String ALLOW_UPDATE_LOCATION_REQUEST = "allowUpdateLocationRequest";
    private static final String NOW_CHAT_DEVICE_ID = "nowChatDeviceID";
    private static final String MAX_LOCATION_ITEM = "maxLocationItem_2";
    private static final String SHOW_PATH = "showPath";
    private static final String NEARBY_NOTICE= "nearbyNotice";
    private static final String CHAT_NOTICE= "chatNotice";
    private static final String MESSAGE_NOTICE= "messageNotice";
    private static final String MESSAGE_NOTIFICATION_ID= "messageNotificationID";
    private static final String CHAT_NOTIFICATION_ID= "chatNotificationID";
    private static final String FRIEND_NOTIFICATION_ID= "friendNotificationID_2";
    private static final String AGE_RANGE = "ageRange";
    private static final String AGE_RANGE_FILTER = "ageRangeFilter";
    private static final String LANGUAGE = "language";
    private static final String LANGUAGE_FILTER = "languageFilter";
    private static final String GENDER = "gender";
    private static final String GENDER_FILTER = "genderFilter";
    private static final String SELF_INTRODUCTION = "selfIntroduction";
    private static final String DATING_JSON = "DatingJSON";
    private static final String DATING_IS_CLOSED = "DatingIsClosed";
    private static final String OPEN_COUNT = "open_count6";
    private static final String ON_CHAT_ROOM = "onChatRoom";
    private static final String ON_APPLICATION = "onApplication";
    private static final String ON_MAP = "onMap";
    private static final String ON_MESSAGE_CENTER = "onMessageCenter";
    private static final String PHOTO_NAME = "photoName";
    private static final String VERSION_NAME = "version_name";
    private static final String SHARE_TIME_ITEM = "shareTimeItem";
    private static final String STYLE_COLOR_ITEM = "styleColorItem";
    private static final String NOTIFICATION_SOUND = "notificationSound_3";
    /**
     * Assigned once in the constructor and used by every accessor below.
     */
    private SharedPreferences mSp;

    /**
     * The file name is fixed, so instances built from any Context in the process read and write
     * the same file; the framework hands back the same SharedPreferences object for the same name.
     */
    public MySharedPreferences(Context context) {
        mSp = context.getSharedPreferences("com.selnoro.best_tracker", Context.MODE_PRIVATE);   //建立名稱
    }


    //Filter always use different variable name
    public int getAgeRangeFilter() {
        // Returns 5 until setAgeRangeFilter is first called; AGE_RANGE has its own key and default
        // (1), so the filter and the user's own age range never overwrite each other.
        return mSp.getInt(AGE_RANGE_FILTER, 5);
    }
    //if just want get data, you should set same key to get, not different
    public void setAgeRangeFilter(int agaRangeItem) {
        // commit() blocks the calling thread until the file is written; its boolean result is not
        // checked here.
        mSp.edit().putInt(AGE_RANGE_FILTER, agaRangeItem).commit();
    }

    public int getLanguageFilter() {
        return mSp.getInt(LANGUAGE_FILTER, 5);
    }
    public void setLanguageFilter(int item) {
        mSp.edit().putInt(LANGUAGE_FILTER, item).commit();
    }

    public int getGenderFilter() {
        // Defaults to 2, unlike GENDER, which defaults to 0.
        return mSp.getInt(GENDER_FILTER, 2);
    }
    public void setGenderFilter(int item) {
        mSp.edit().putInt(GENDER_FILTER, item).commit();
    }

    public int getAgeRange() {
        return mSp.getInt(AGE_RANGE, 1);
    }
    public void setAgeRange(int agaRangeItem) {
        mSp.edit().putInt(AGE_RANGE, agaRangeItem).commit();
    }

    public int getLanguage() {
        return mSp.getInt(LANGUAGE, 0);
    }
    public void setLanguage(int item) {
        mSp.edit().putInt(LANGUAGE, item).commit();
    }

    public int getGender() {
        return mSp.getInt(GENDER, 0);
    }
    public void setGender(int item) {
        mSp.edit().putInt(GENDER, item).commit();
    }

    public String getSelfIntroduction() {
        // An empty string stands for an introduction that was never set.
        return mSp.getString(SELF_INTRODUCTION, "");
    }
    public void setSelfIntroduction(String selfIntroduction) {
        mSp.edit().putString(SELF_INTRODUCTION, selfIntroduction).commit();
    }

    public boolean getIsFirstSetting() {
        // Returns false until something stores true.
        return mSp.getBoolean(IS_FIRST_SETTING, false);
    }
    public void setIsFirstSetting(boolean is) {
        mSp.edit().putBoolean(IS_FIRST_SETTING, is).commit();
    }

    public boolean getIsOpenDating() {   // true: open, false: close
        return mSp.getBoolean(IS_OPEN_DATING, true);
    }
    public void setIsOpenDating(boolean b) {
        mSp.edit().putBoolean(IS_OPEN_DATING, b).commit();
    }

    /**
     * Kept under a key separate from IS_OPEN_DATING, and both default to true, so on a fresh
     * install getIsOpenDating() and getDatingIsClosed() both return true; this class does not keep
     * the two in step.
     */
    public boolean getDatingIsClosed() {
        return mSp.getBoolean(DATING_IS_CLOSED, true);
    }
    public void setDatingIsClosed(boolean b) {
        mSp.edit().putBoolean(DATING_IS_CLOSED, b).commit();
    }

    public String getDatingJSON() {
        // Defaults to "[]", so a caller that parses the value as a JSON array gets an empty array
        // before anything is saved.
        return mSp.getString(DATING_JSON, "[]");
    }
    public void setDatingJSON(String datingJSON) {
        mSp.edit().putString(DATING_JSON, datingJSON).commit();
    }

    public int getNearbyDistance() {
        // Returns 5 until a distance is stored.
        return mSp.getInt(NEARBY_DISTANCE, 5);
    }
    public void setNearbyDistance(int distance) {
        mSp.edit().putInt(NEARBY_DISTANCE, distance).commit();
    }

    public boolean getAllowUpdateLocationRequest() {
        return mSp.getBoolean(ALLOW_UPDATE_LOCATION_REQUEST, true);
    }
    public void setAllowUpdateLocationRequest(boolean accept) {
        mSp.edit().putBoolean(ALLOW_UPDATE_LOCATION_REQUEST, accept).commit();
    }

    /**
     * These "on" flags default to false and persist across process restarts, so a flag left true
     * stays true until a caller sets it back to false.
     */
    public boolean getOnChatRoom() {
        return mSp.getBoolean(ON_CHAT_ROOM, false);
    }
    public void setOnChatRoom(boolean onChatRoom) {
        mSp.edit().putBoolean(ON_CHAT_ROOM, onChatRoom).commit();
    }

    public boolean getOnApplication() {
        return mSp.getBoolean(ON_APPLICATION, false);
    }
    public void setOnApplication(boolean onApp) {
        mSp.edit().putBoolean(ON_APPLICATION, onApp).commit();
    }

    public boolean getOnMap() {
        return mSp.getBoolean(ON_MAP, false);
    }
    public void setOnMap(boolean onMap) {
        mSp.edit().putBoolean(ON_MAP, onMap).commit();
    }

    public boolean getOnMessageCenter() { return mSp.getBoolean(ON_MESSAGE_CENTER, false); }   //聊天
    public void setOnMessageCenter(boolean onMessageCenter) { mSp.edit().putBoolean(ON_MESSAGE_CENTER, onMessageCenter).commit(); }

    public String getNowChatDeviceID() {
        // An empty string means no device ID has been stored.
        return mSp.getString(NOW_CHAT_DEVICE_ID,"");
    }
    public void setNowChatDeviceID(String deviceID) {
        mSp.edit().putString(NOW_CHAT_DEVICE_ID, deviceID).commit();
    }

    public int getNotificationSound() {
        // Defaults to 1 until a sound type is stored.
        return mSp.getInt(NOTIFICATION_SOUND, 1);
    }
    public void setNotificationSound(int type) {
        mSp.edit().putInt(NOTIFICATION_SOUND, type).commit();
    }

    public int getMapType() {
        // Falls back to the Maps SDK constant for the normal map type until a type is saved.
        return mSp.getInt(MAP_TYPE, GoogleMap.MAP_TYPE_NORMAL);
    }
    public void setMapType(int type) {
        mSp.edit().putInt(MAP_TYPE, type).commit();
    }

    public int getOpenAppCount() {
        // The count is only read and written here; raising it takes a get, then a set, by the
        // caller, and the two steps are not atomic.
        return mSp.getInt(OPEN_COUNT, 0);
    }
    public void setOpenAppCount(int count) {
        mSp.edit().putInt(OPEN_COUNT, count).commit();
    }

    public String getVersionName() {
        return mSp.getString(VERSION_NAME, "");
    }
    public void setVersionName(String versionName) {
        mSp.edit().putString(VERSION_NAME, versionName).commit();
    }

    public String getNickname() {
        return mSp.getString(NICKNAME, "");
    }
    public void setNickname(String nickname) {
        mSp.edit().putString(NICKNAME, nickname).commit();
    }

    public String getPhotoPath() {
        return mSp.getString(PHOTO_PATH, "");
    }
    public void setPhotoPath(String path) {
        mSp.edit().putString(PHOTO_PATH, path).commit();
    }

    public String getMyDeviceId() {
        // Returns an empty string until setMyDeviceId stores a value.
        return mSp.getString(MY_DEVICE_ID, "");
    }
    public void setMyDeviceId(String deviceId) {
        mSp.edit().putString(MY_DEVICE_ID, deviceId).commit();
    }

    public String getOldToken() {
        return mSp.getString(OLD_TOKEN, "");
    }
    public void setOldToken(String oldToken) {
        mSp.edit().putString(OLD_TOKEN, oldToken).commit();
    }

    public int getShareTimeItem() {
        // Defaults to 5; STYLE_COLOR_ITEM below defaults to 0.
        return mSp.getInt(SHARE_TIME_ITEM, 5);
    }
    public void setShareTimeItem(int item) {
        mSp.edit().putInt(SHARE_TIME_ITEM, item).commit();
    }

    public int getStyleColorItem() {
        return mSp.getInt(STYLE_COLOR_ITEM, 0);
    }
    public void setStyleColorItem(int item) {
        mSp.edit().putInt(STYLE_COLOR_ITEM, item).commit();
    }

    public double getMyLat() {  // stored as String, parsed to double
        // Returns 0.0 while unset because the default "0" is parsed. A stored text that is not a
        // number makes parseDouble throw NumberFormatException. Example: setMyLat("25.03")
        // followed by getMyLat() gives 25.03.
        return Double.parseDouble(mSp.getString(MY_LAT, "0"));
    }
    public void setMyLat(String lat) {
        // Passing null to putString removes the key, after which getMyLat reads the "0" default
        // again.
        mSp.edit().putString(MY_LAT, lat).commit();
    }

    public double getMyLng() {  // stored as String, parsed to double
        return Double.parseDouble(mSp.getString(MY_LNG, "0"));
    }
    public void setMyLng(String lng) {
        mSp.edit().putString(MY_LNG, lng).commit();
    }

    public long getLsatFindTime() {
        // Times are stored as longs, and 0 means nothing has been recorded yet, so a caller that
        // subtracts this value from the current time sees a very large elapsed time on first use.
        return mSp.getLong(LAST_FIND_TIME, 0);
    }
    public void setLsatFindTime(long lastFindTime) {
        mSp.edit().putLong(LAST_FIND_TIME, lastFindTime).commit();
    }

    public long getLastPostTime() {
        return mSp.getLong(LAST_POST_TIME, 0);
    }
    public void setLastPostTime(long time) {
        mSp.edit().putLong(LAST_POST_TIME, time).commit();
    }

    public long getLsatDatingFindTime() {
        return mSp.getLong(LAST_FIND_DATING_TIME, 0);
    }
    public void setLsatDatingFindTime(long lastFindTime) {
        mSp.edit().putLong(LAST_FIND_DATING_TIME, lastFindTime).commit();
    }

    public long getLastMainMapToastTime() {
        return mSp.getLong(LAST_MAIN_MAP_TOAST_TIME, 0);
    }
    public void setLastMainMapToastTime(long time) {
        mSp.edit().putLong(LAST_MAIN_MAP_TOAST_TIME, time).commit();
    }

    public int getMainFragmentIndex() {
        // Returns 0 until an index is stored.
        return mSp.getInt(MAIN_FRAGMENT_INDEX, 0);
    }
    public void setMainFragmentIndex(int item) {
        mSp.edit().putInt(MAIN_FRAGMENT_INDEX, item).commit();
    }

    public long getLsatSendTime() {
        return mSp.getLong(LAST_SEND_TIME, 0);
    }
    public void setLsatSendTime(long lastSendTime) {
        mSp.edit().putLong(LAST_SEND_TIME, lastSendTime).commit();
    }

    public int getMaxLocationItem() {
        // Returns 2 until a value is stored.
        return mSp.getInt(MAX_LOCATION_ITEM, 2);
    }
    public void setMaxLocationItem(int maxLocationItem) {
        mSp.edit().putInt(MAX_LOCATION_ITEM, maxLocationItem).commit();
    }

    public boolean getShowPath() {  // true: show, false: not show
        // Like the three notice flags below, this defaults to true, so the feature is on until the
        // user turns it off.
        return mSp.getBoolean(SHOW_PATH, true);
    }
    public void setShowPath(boolean show) {
        mSp.edit().putBoolean(SHOW_PATH,show).commit();
    }

    public boolean getNearbyNotice() {  // true: show, false: not show
        return mSp.getBoolean(NEARBY_NOTICE, true);
    }
    public void setNearbyNotice(boolean isOpen) {
        mSp.edit().putBoolean(NEARBY_NOTICE, isOpen).commit();
    }

    public boolean getChatNotice() {  // true: show, false: not show
        return mSp.getBoolean(CHAT_NOTICE, true);
    }
    public void setChatNotice(boolean isOpen) {
        mSp.edit().putBoolean(CHAT_NOTICE, isOpen).commit();
    }

    public boolean getMessageNotice() {  // true: show, false: not show
        return mSp.getBoolean(MESSAGE_NOTICE, true);
    }
    public void setMessageNotice(boolean isOpen) {
        mSp.edit().putBoolean(MESSAGE_NOTICE, isOpen).commit();
    }

    // The ID is created from the current time on first use and kept afterwards
    public String getMessageNotificationID() {

        // Reading with a null default lets the code tell an absent key from a stored value, since
        // no stored string here is null.
        String notificationID = mSp.getString(MESSAGE_NOTIFICATION_ID, null);
        if (notificationID == null) {
            // A clock reading of 123456 becomes the string "123456", and later calls return that
            // same string.
            notificationID = "" + System.currentTimeMillis();
            mSp.edit().putString(MESSAGE_NOTIFICATION_ID, notificationID).commit();
        }

        return notificationID;
    }

    public String getChatNotificationID() {

        // Follows the same create-once pattern under its own key, so this ID matches the message
        // ID only if both were created in the same millisecond.
        String notificationID = mSp.getString(CHAT_NOTIFICATION_ID, null);
        if (notificationID == null) {
            notificationID = "" + System.currentTimeMillis();
            mSp.edit().putString(CHAT_NOTIFICATION_ID, notificationID).commit();
        }

        return notificationID;
    }

    public String getPhotoName() {
        // Null again marks a name that has never been generated.
        String photoName = mSp.getString(PHOTO_NAME, null);

        if (photoName == null) {
            // A clock reading of 123456 gives "123456.jpg". That name is then kept, so later
            // callers get the same file name rather than a new one.
            photoName = System.currentTimeMillis() + ".jpg";
            mSp.edit().putString(PHOTO_NAME, photoName).commit();
        }

        return photoName;
    }

    public long getFriendNotificationID() {
        // A long cannot be null, so 0 is the "not yet created" marker; any stored 0 would be
        // replaced by a new time on the next call.
        long notificationID = mSp.getLong(FRIEND_NOTIFICATION_ID, 0);

        if (notificationID == 0) {
            // The first call stores the current time in milliseconds, and later calls return that
            // stored long unchanged.
            notificationID = System.currentTimeMillis();
            mSp.edit().putLong(FRIEND_NOTIFICATION_ID, notificationID).commit();
        }

        return notificationID;
    }
}
