// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.GroundOverlay); not the real library.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.List;

/**
 * An image laid over the map. It stays on the map until {@link #remove()}.
 */
public final class GroundOverlay {

    private final BitmapDescriptor mImage;
    private final LatLngBounds mBounds;
    private final List<GroundOverlay> mOverlays;
    private final View mMapView;

    /**
     * Made by the stand-in's GoogleMap.addGroundOverlay: the overlay puts itself in the map's list
     * and redraws the map's view when it is removed.
     */
    public GroundOverlay(GroundOverlayOptions options, List<GroundOverlay> overlays, View mapView) {
        mImage = options.getImage();
        mBounds = options.getBounds();
        mOverlays = overlays;
        mOverlays.add(this);
        mMapView = mapView;
    }

    /** The image, for the stand-in's MapView to draw. */
    public BitmapDescriptor getImage() {
        return mImage;
    }

    public LatLngBounds getBounds() {
        return mBounds;
    }

    public void remove() {
        if (mOverlays.remove(this)) {
            mMapView.invalidate();
        }
    }
}
