/*
 * Serializable record of one location fix: device ID and nickname, a time, latitude and longitude
 * as doubles, and isMy to mark the local device's own fix. The full constructor sets autoId. The
 * shorter constructor leaves autoId at 0 until setAutoId. Values pass through the accessors with
 * no range checks.
 */
package com.selnoro.best_friend_tracker.data;

import java.io.Serializable;

public class LocationData implements Serializable {
    /**
     * Held at 1 so serialized fixes from before a compatible change still load.
     */
    private static final long serialVersionUID = 1L;

    private int autoId;
    private String deviceID;
    private String nickname;
    private long time;
    /**
     * Latitude and longitude are stored as given; nothing here limits them to valid ranges.
     */
    private double lat;
    private double lng;
    /**
     * Exposed through getIsMy/setIsMy rather than isMy(), so callers must use those names.
     */
    private boolean isMy;

    public LocationData(int autoId, String deviceID, String nickname, long time, double lat, double lng, boolean isMy) {
        this.autoId = autoId;
        this.deviceID = deviceID;
        this.nickname = nickname;
        this.time = time;
        this.lat = lat;
        this.lng = lng;
        this.isMy = isMy;
    }

    /**
     * autoId keeps its default 0 with this constructor.
     */
    public LocationData(String deviceID, String nickname, long time, double lat, double lng, boolean isMy) {
        this.deviceID = deviceID;
        this.nickname = nickname;
        this.time = time;
        this.lat = lat;
        this.lng = lng;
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

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public boolean getIsMy() {
        return isMy;
    }

    public void setIsMy(boolean isMy) {
        this.isMy = isMy;
    }
}
