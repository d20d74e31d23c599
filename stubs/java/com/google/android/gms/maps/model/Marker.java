// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.Marker); not the real library.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.List;

/**
 * A marker on a map. It stays on the map until {@link #remove()}; at most one marker of a map has
 * its info window shown.
 */
public final class Marker {

    private final LatLng mPosition;
    private final String mTitle;
    private final String mSnippet;
    private final BitmapDescriptor mIcon;

    private final List<Marker> mMarkers;
    private final View mMapView;
    private boolean mInfoWindowShown;

    /**
     * Made by the stand-in's GoogleMap.addMarker: the marker puts itself in the map's list and
     * redraws the map's view when it changes.
     */
    public Marker(MarkerOptions options, List<Marker> markers, View mapView) {
        mPosition = options.getPosition();
        mTitle = options.getTitle();
        mSnippet = options.getSnippet();
        mIcon = options.getIcon();
        mMarkers = markers;
        mMapView = mapView;
        mMarkers.add(this);
        mMapView.invalidate();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public void remove() {
        mInfoWindowShown = false;
        if (mMarkers.remove(this)) {
            mMapView.invalidate();
        }
    }

    public void showInfoWindow() {
        for (Marker m : mMarkers) {
            m.mInfoWindowShown = false;
        }
        mInfoWindowShown = mMarkers.contains(this);
        mMapView.invalidate();
    }

    public void hideInfoWindow() {
        mInfoWindowShown = false;
        mMapView.invalidate();
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }
}
