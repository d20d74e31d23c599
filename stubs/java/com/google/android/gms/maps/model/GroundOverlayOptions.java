// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.GroundOverlayOptions); not the real library.
package com.google.android.gms.maps.model;

/**
 * What a ground overlay is made of: an image stretched over bounds, with an anchor.
 */
public final class GroundOverlayOptions {

    private BitmapDescriptor mImage;
    private float mAnchorU = 0.5f;
    private float mAnchorV = 0.5f;
    private LatLngBounds mBounds;

    public GroundOverlayOptions image(BitmapDescriptor image) {
        mImage = image;
        return this;
    }

    public GroundOverlayOptions anchor(float u, float v) {
        mAnchorU = u;
        mAnchorV = v;
        return this;
    }

    public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
        mBounds = bounds;
        return this;
    }

    public BitmapDescriptor getImage() {
        return mImage;
    }

    public float getAnchorU() {
        return mAnchorU;
    }

    public float getAnchorV() {
        return mAnchorV;
    }

    public LatLngBounds getBounds() {
        return mBounds;
    }
}
