// Stand-in for Google Play services Maps (com.google.android.gms.maps.Projection); not the real library.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Web Mercator projection between degrees and view pixels: the world is 256 * 2^zoom pixels wide
 * and the camera target sits at the centre of the view. It is a snapshot of the camera and the
 * view size taken when {@link GoogleMap#getProjection()} was called.
 */
public class Projection {

    private static final double TILE_SIZE = 256;

    private final double mTargetX;
    private final double mTargetY;
    private final double mTargetLongitude;
    private final double mWorldSize;
    private final int mWidth;
    private final int mHeight;

    Projection(CameraPosition camera, int width, int height) {
        mWorldSize = TILE_SIZE * Math.pow(2, camera.zoom);
        mTargetLongitude = camera.target.longitude;
        mTargetX = worldX(camera.target.longitude);
        mTargetY = worldY(camera.target.latitude);
        mWidth = width;
        mHeight = height;
    }

    private double worldX(double longitude) {
        return (longitude + 180) / 360 * mWorldSize;
    }

    private double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * mWorldSize;
    }

    public Point toScreenLocation(LatLng location) {
        // The shorter way round the world is taken, so points across the date line stay near.
        double dLng = location.longitude - mTargetLongitude;
        dLng = ((dLng + 180) % 360 + 360) % 360 - 180;
        double x = dLng / 360 * mWorldSize + mWidth / 2.0;
        double y = worldY(location.latitude) - mTargetY + mHeight / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = point.x - mWidth / 2.0 + mTargetX;
        double y = point.y - mHeight / 2.0 + mTargetY;
        double longitude = x / mWorldSize * 360 - 180;
        double n = Math.PI * (1 - 2 * y / mWorldSize);
        double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(latitude, longitude);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreenLocation(new Point(0, mHeight));
        LatLng nearRight = fromScreenLocation(new Point(mWidth, mHeight));
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(mWidth, 0));
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight,
                new LatLngBounds(nearLeft, farRight));
    }
}
