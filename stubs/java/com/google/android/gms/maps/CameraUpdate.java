// Stand-in for Google Play services Maps (com.google.android.gms.maps.CameraUpdate); not the real library.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * A camera move; made by {@link CameraUpdateFactory}.
 */
public final class CameraUpdate {

    private final LatLng mTarget;

    CameraUpdate(LatLng target) {
        mTarget = target;
    }

    /**
     * The camera after this move, keeping the zoom of the camera before it.
     */
    CameraPosition apply(CameraPosition camera) {
        return new CameraPosition(mTarget, camera.zoom);
    }
}
