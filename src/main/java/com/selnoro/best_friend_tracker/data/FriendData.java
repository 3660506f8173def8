/*
 * Serializable record of one friend, holding the device ID, nickname, two photo paths (plain and
 * blurred), a marker type, memo, last notification time, unread flag and creation time.
 * ChatFriendAdapter reads the nickname, photo path and getHasUnread to draw a list row.
 * ChatFriendFragment passes getDeviceID to ChatRoomActivity as "KEY_DEVICE_ID". The full
 * constructor sets autoId, and the shorter one leaves it at 0. The accessors copy values in and
 * out with no checks.
 */
package com.selnoro.best_friend_tracker.data;

import java.io.Serializable;

public class FriendData implements Serializable {
    /**
     * Fixed at 1 so stored or passed FriendData objects still deserialize after compatible
     * changes.
     */
    private static final long serialVersionUID = 1L;

    private int autoId;
    private String deviceID;
    private String nickname;
    private String photoPath;
    /**
     * A second path beside photoPath; the chat list shown here only loads photoPath.
     */
    private String photoPathBlur;
    /**
     * An int code with no range check here.
     */
    private int markerType;
    private String memo;
    private long lastNotificationTime;
    /**
     * Drives the unread marker in the chat list; the list only hides the marker on tap, so this
     * field keeps its value until set elsewhere.
     */
    private boolean hasUnread;
    private long createTime;

    public FriendData(int autoId, String deviceID, String nickname, String photoPath, String photoPathBlur,
                      int markerType, String memo, long lastNotificationTime, boolean hasUnread, long createTime) {
        this.autoId = autoId;
        this.deviceID = deviceID;
        this.nickname = nickname;
        this.photoPath = photoPath;
        this.photoPathBlur = photoPathBlur;
        this.markerType = markerType;
        this.memo = memo;
        this.lastNotificationTime = lastNotificationTime;
        this.hasUnread = hasUnread;
        this.createTime = createTime;
    }

    /**
     * For a friend with no autoId assigned yet; autoId stays 0.
     */
    public FriendData(String deviceID, String nickname, String photoPath, String photoPathBlur,
            int markerType, String memo, long lastNotificationTime, boolean hasUnread, long createTime) {
        this.deviceID = deviceID;
        this.nickname = nickname;
        this.photoPath = photoPath;
        this.photoPathBlur = photoPathBlur;
        this.markerType = markerType;
        this.memo = memo;
        this.lastNotificationTime = lastNotificationTime;
        this.hasUnread = hasUnread;
        this.createTime = createTime;
    }

    public int getAutoId() {
        return autoId;
    }

    public void setAutoId(int autoId) {
        this.autoId = autoId;
    }

    /**
     * Used as the chat key passed to ChatRoomActivity, so a null here sends a null extra.
     */
    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getPhotoPathBlur() {
        return photoPathBlur;
    }

    public void setPhotoPathBlur(String photoPathBlur) {
        this.photoPathBlur = photoPathBlur;
    }

    public int getMarkerType() {
        return markerType;
    }

    public void setMarkerType(int markerType) {
        this.markerType = markerType;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public long getLastNotificationTime() {
        return lastNotificationTime;
    }

    public void setLastNotificationTime(long lastNotificationTime) {
        this.lastNotificationTime = lastNotificationTime;
    }

    /**
     * Named get rather than is, so bean-style tools see the property as "hasUnread" with a getter
     * of this form.
     */
    public boolean getHasUnread() {
        return hasUnread;
    }

    public void setHasUnread(boolean hasUnread) {
        this.hasUnread = hasUnread;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
