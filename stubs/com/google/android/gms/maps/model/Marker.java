/*
 * Stand-in for Google Maps' Marker (maps can't run here): a drawn MarkerOptions that can remove
 * itself from its map.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {

    private final List<Marker> mMapMarkers;
    private final MarkerOptions mOptions;

    public Marker(List<Marker> mapMarkers, MarkerOptions options) {
        mMapMarkers = mapMarkers;
        mOptions = options;
    }

    public String getTitle() {
        return mOptions.getTitle();
    }

    public LatLng getPosition() {
        return mOptions.getPosition();
    }

    public BitmapDescriptor getIcon() {
        return mOptions.getIcon();
    }

    public void remove() {
        mMapMarkers.remove(this);
    }
}
