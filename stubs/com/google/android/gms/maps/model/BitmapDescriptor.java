/*
 * Stand-in for Google Maps' BitmapDescriptor (maps can't run here): a marker hue or a drawable.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

    public final float hue;
    public final int resourceId;

    BitmapDescriptor(float hue, int resourceId) {
        this.hue = hue;
        this.resourceId = resourceId;
    }
}
