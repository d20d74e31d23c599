// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.LatLngBounds); not the real library.
package com.google.android.gms.maps.model;

/**
 * A rectangle in degrees, given by its south-west and north-east corners.
 */
public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    /**
     * Any corners are kept here; the library throws IllegalArgumentException when the south-west
     * latitude is above the north-east one.
     */
    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    @Override
    public String toString() {
        return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
    }
}
