/*
 * Serializable record of one chat contact who is not a friend: device ID, nickname, photo path,
 * creation time, an unread flag and a say-hi time. ChatPeopleAdapter draws a row from the
 * nickname, photo path and getHasUnread. ChatPeopleFragment sends getDeviceID to ChatRoomActivity
 * under "KEY_DEVICE_ID". The full constructor sets autoId, and the other leaves it 0. All fields
 * are mutable through unchecked accessors.
 */
package com.selnoro.best_friend_tracker.data;

import java.io.Serializable;

public class PeopleData implements Serializable {
    /**
     * Fixed at 1 so serialized PeopleData stays readable across compatible edits.
     */
    private static final long serialVersionUID = 1L;

    private int autoId;
    private String deviceID;
    private String nickname;
    private String photoPath;
    private long createTime;
    /**
     * Controls whether the list shows the unread marker; tapping a row only hides the marker on
     * screen and leaves this value unchanged.
     */
    private boolean hasUnread;
    /**
     * Kept separately from createTime, so the two times can differ for one person.
     */
    private long sayHiTime;

    public PeopleData(int autoId, String deviceID, String nickname, String photoPath,
                      long createTime, boolean hasUnread, long sayHiTime) {
        this.autoId = autoId;
        this.deviceID = deviceID;
        this.nickname = nickname;
        this.photoPath = photoPath;
        this.createTime = createTime;
        this.hasUnread = hasUnread;
        this.sayHiTime = sayHiTime;
    }

    /**
     * Used before an autoId exists; the field stays 0.
     */
    public PeopleData(String deviceID, String nickname, String photoPath,
            long createTime, boolean hasUnread, long sayHiTime) {
        this.deviceID = deviceID;
        this.nickname = nickname;
        this.photoPath = photoPath;
        this.createTime = createTime;
        this.hasUnread = hasUnread;
        this.sayHiTime = sayHiTime;
    }

    public int getAutoId() {
        return autoId;
    }

    public void setAutoId(int autoId) {
        this.autoId = autoId;
    }

    /**
     * The value passed to ChatRoomActivity when this person's row is tapped.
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

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean getHasUnread() {
        return hasUnread;
    }

    public void setHasUnread(boolean hasUnread) {
        this.hasUnread = hasUnread;
    }

    public long getSayHiTime() {
        return sayHiTime;
    }

    public void setSayHiTime(long sayHiTime) {
        this.sayHiTime = sayHiTime;
    }
}
