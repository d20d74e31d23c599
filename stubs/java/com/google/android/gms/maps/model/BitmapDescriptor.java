// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.BitmapDescriptor); not the real library.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * An image for a marker or an overlay; made by {@link BitmapDescriptorFactory}.
 */
public final class BitmapDescriptor {

    private final Bitmap mBitmap;

    BitmapDescriptor(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /** The image, for the stand-in's MapView to draw. */
    public Bitmap getBitmap() {
        return mBitmap;
    }
}
