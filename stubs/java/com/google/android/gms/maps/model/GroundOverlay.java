// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.GroundOverlay); not the real library.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * An image laid over the map. It stays on the map until {@link #remove()}.
 */
public final class GroundOverlay {

    private final BitmapDescriptor mImage;
    private final LatLngBounds mBounds;
    private final List<GroundOverlay> mOverlays;

    /**
     * Made by the stand-in's GoogleMap.addGroundOverlay: the overlay puts itself in the map's list.
     */
    public GroundOverlay(GroundOverlayOptions options, List<GroundOverlay> overlays) {
        mImage = options.getImage();
        mBounds = options.getBounds();
        mOverlays = overlays;
        mOverlays.add(this);
    }

    public LatLngBounds getBounds() {
        return mBounds;
    }

    public void remove() {
        mOverlays.remove(this);
    }
}
