/*
 * Stand-in for Google Maps' GoogleMap (maps can't run here): it draws nothing but keeps its
 * markers, polylines, camera, map type and listeners so that they can be read back.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Records what the app draws rather than rendering it: markers share the list that each can remove
 * itself from, polylines keep their options, and animateCamera sets the target at once, like
 * moveCamera. Unlike the library, addPolyline returns nothing, and the getters for markers,
 * polylines, camera and listeners exist only here.
 */
public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final List<PolylineOptions> mPolylines = new ArrayList<PolylineOptions>();
    private CameraUpdate mCamera;
    private int mMapType = MAP_TYPE_NORMAL;
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(mMarkers, options);
        mMarkers.add(marker);
        return marker;
    }

    public void addPolyline(PolylineOptions options) {
        mPolylines.add(options);
    }

    public void clear() {
        mMarkers.clear();
        mPolylines.clear();
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update;
    }

    public void animateCamera(CameraUpdate update) {
        mCamera = update;
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public int getMapType() {
        return mMapType;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public List<Marker> getMarkers() {
        return mMarkers;
    }

    public List<PolylineOptions> getPolylines() {
        return mPolylines;
    }

    public CameraUpdate getCamera() {
        return mCamera;
    }

    public InfoWindowAdapter getInfoWindowAdapter() {
        return mInfoWindowAdapter;
    }

    public OnInfoWindowClickListener getOnInfoWindowClickListener() {
        return mOnInfoWindowClickListener;
    }
}
