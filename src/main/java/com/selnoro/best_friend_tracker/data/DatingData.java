/*
 * Serializable profile of one user as shown for dating: device ID, nickname, photo path, several
 * int-coded attributes, introduction text, a latitude/longitude pair, marker color, impeach count,
 * a time and an IsOpen flag held as an int. There is one constructor, and it requires all thirteen
 * values; each can be replaced later through its setter. Unlike the other data classes, it
 * declares no serialVersionUID.
 */
package com.selnoro.best_friend_tracker.data;

import java.io.Serializable;

public class DatingData implements Serializable {
    /**
     * No serialVersionUID is declared, so the JVM derives one from the class shape; adding,
     * removing or retyping a field changes it and stops older serialized objects from loading.
     */
    private String DeviceID;
    private String Nickname;
    private String PhotoPath;
    /**
     * Gender, AgeRange and Language are plain int codes; this class neither defines nor checks
     * their values.
     */
    private int Gender;
    private int AgeRange;
    private int Language;
    private String Introduction;
    /**
     * Lat and Lng are separate doubles with no range check here.
     */
    private double Lat;
    private double Lng;
    private int MarkerColor;
    private int ImpeachCount;
    private long Time;
    /**
     * IsOpen is an int, not a boolean, so any value can be stored and callers decide what it
     * means.
     */
    private int IsOpen;

    public DatingData(String DeviceID, String Nickname, String PhotoPath, int Gender, int AgeRange, int Language, String Introduction, double Lat, double Lng, int MarkerColor, int ImpeachCount, long Time, int IsOpen) {
        this.DeviceID = DeviceID;
        this.Nickname = Nickname;
        this.PhotoPath = PhotoPath;
        this.Gender = Gender;
        this.AgeRange = AgeRange;
        this.Language = Language;
        this.Introduction = Introduction;
        this.Lat = Lat;
        this.Lng = Lng;
        this.MarkerColor = MarkerColor;
        this.ImpeachCount = ImpeachCount;
        this.Time = Time;
        this.IsOpen = IsOpen;
    }

    public String getDeviceID() {
        return DeviceID;
    }

    public void setDeviceID(String deviceID) {
        // The parameter deviceID differs from the field DeviceID only in case, so the bare
        // assignment reaches the field; giving the parameter the field's exact name would turn
        // this into a self-assignment, and the same holds for every setter below.
        DeviceID = deviceID;
    }

    public String getNickname() {
        return Nickname;
    }

    public void setNickname(String nickname) {
        Nickname = nickname;
    }

    public String getPhotoPath() {
        return PhotoPath;
    }

    public void setPhotoPath(String photoPath) {
        PhotoPath = photoPath;
    }

    public int getGender() {
        return Gender;
    }

    public void setGender(int gender) {
        Gender = gender;
    }

    public int getAgeRange() {
        return AgeRange;
    }

    public void setAgeRange(int ageRange) {
        AgeRange = ageRange;
    }

    public int getLanguage() {
        return Language;
    }

    public void setLanguage(int language) {
        Language = language;
    }

    public String getIntroduction() {
        return Introduction;
    }

    public void setIntroduction(String introduction) {
        Introduction = introduction;
    }

    public double getLat() {
        return Lat;
    }

    public void setLat(double lat) {
        Lat = lat;
    }

    public double getLng() {
        return Lng;
    }

    public void setLng(double lng) {
        Lng = lng;
    }

    public int getMarkerColor() {
        return MarkerColor;
    }

    public void setMarkerColor(int markerColor) {
        MarkerColor = markerColor;
    }

    public int getImpeachCount() {
        return ImpeachCount;
    }

    public void setImpeachCount(int impeachCount) {
        ImpeachCount = impeachCount;
    }

    public long getTime() {
        return Time;
    }

    public void setTime(long time) {
        Time = time;
    }

    public int getIsOpen() {
        return IsOpen;
    }

    public void setIsOpen(int isOpen) {
        IsOpen = isOpen;
    }
}
