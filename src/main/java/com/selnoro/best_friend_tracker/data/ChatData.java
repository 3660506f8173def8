/*
 * Serializable record of one chat message: sender device ID and nickname, creation time, text, and
 * isMy to mark the local user's own messages. The full constructor takes an autoId. The other
 * leaves it 0 until setAutoId. Accessors copy values in and out without checks.
 */
package com.selnoro.best_friend_tracker.data;

import java.io.Serializable;

public class ChatData implements Serializable {
    /**
     * Kept at 1 so earlier serialized messages still deserialize after changes that leave the
     * fields compatible.
     */
    private static final long serialVersionUID = 1L;


    private int autoId;
    private String deviceID;
    private String nickname;
    private long createTime;
    private String message;
    /**
     * Boolean flag read through getIsMy rather than an is-prefixed getter, so callers and any
     * bean-style tools see the property as "isMy".
     */
    private boolean isMy;

    public ChatData(int autoId, String deviceID, String nickname, long createTime, String message, boolean isMy) {
        this.autoId = autoId;
        this.deviceID = deviceID;
        this.nickname = nickname;
        this.createTime = createTime;
        this.message = message;
        this.isMy = isMy;
    }

    /**
     * For a message not yet given an autoId; the field stays 0.
     */
    public ChatData(String deviceID, String nickname, long createTime, String message, boolean isMy) {
        this.deviceID = deviceID;
        this.nickname = nickname;
        this.createTime = createTime;
        this.message = message;
        this.isMy = isMy;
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

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean getIsMy() {
        return isMy;
    }

    public void setIsMy(boolean isMy) {
        this.isMy = isMy;
    }
}
