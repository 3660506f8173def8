/*
 * Serializable record of one blacklisted contact: device ID, nickname, photo path, memo and a time
 * value, plus an autoId. The full constructor sets autoId. The shorter constructor leaves it at 0
 * until setAutoId is called. All fields are mutable through plain getters and setters with no
 * checks.
 */
package com.selnoro.best_friend_tracker.data;

import java.io.Serializable;

public class BlackData implements Serializable {
    /**
     * Fixed at 1 so serialized objects stay readable while the field set stays compatible; an
     * incompatible field change needs a new value.
     */
    private static final long serialVersionUID = 1L;

    private int autoId;
    private String deviceID;
    private String nickname;
    private String photoPath;
    private String memo;
    private long time;

    public BlackData(int autoId, String deviceID, String nickname, String photoPath, String memo, long time) {
        this.autoId = autoId;
        this.deviceID = deviceID;
        this.nickname = nickname;
        this.photoPath = photoPath;
        this.memo = memo;
        this.time = time;
    }

    /**
     * Leaves autoId at the int default of 0.
     */
    public BlackData(String deviceID, String nickname, String photoPath, String memo, long time) {
        this.deviceID = deviceID;
        this.nickname = nickname;
        this.photoPath = photoPath;
        this.memo = memo;
        this.time = time;
    }


    public int getAutoId() {
        return autoId;
    }

    public void setAutoId(int autoId) {
        this.autoId = autoId;
    }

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

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
