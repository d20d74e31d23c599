// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.CameraPosition); not the real library.
package com.google.android.gms.maps.model;

/**
 * Where the camera looks: a target and a zoom level (no tilt or bearing in this stand-in).
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static CameraPosition fromLatLngZoom(LatLng target, float zoom) {
        return new CameraPosition(target, zoom);
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}
