// Stand-in for Google Play services Maps (com.google.android.gms.maps.MapView); not the real library.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain view holding a {@link GoogleMap}. It draws no tiles: ground overlays are their images
 * stretched over their bounds, markers are dots, and a marker's shown info window is a box with
 * its title above it. Tapping a marker shows its info window; tapping that box calls the map's
 * info window click listener.
 */
public class MapView extends FrameLayout {

    private static final float DEFAULT_ZOOM = 2;
    private static final float MARKER_RADIUS = 6;
    private static final float PADDING = 8;

    private static final String KEY_LATITUDE = "com.google.android.gms.maps.MapView.latitude";
    private static final String KEY_LONGITUDE = "com.google.android.gms.maps.MapView.longitude";
    private static final String KEY_ZOOM = "com.google.android.gms.maps.MapView.zoom";

    private final GoogleMap mMap;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private final int mTouchSlop;

    private float mDownX;
    private float mDownY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, GoogleMapOptions options) {
        super(context);
        CameraPosition camera = (options != null) ? options.getCamera() : null;
        if (camera == null) {
            camera = new CameraPosition(new LatLng(0, 0), DEFAULT_ZOOM);
        }
        mMap = new GoogleMap(this, camera);
        mDensity = context.getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPaint.setTextSize(14 * mDensity);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
    }

    public GoogleMap getMap() {
        return mMap;
    }

    /**
     * Restores the camera saved by {@link #onSaveInstanceState(Bundle)}.
     */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ZOOM)) {
            LatLng target = new LatLng(savedInstanceState.getDouble(KEY_LATITUDE),
                    savedInstanceState.getDouble(KEY_LONGITUDE));
            mMap.setCamera(new CameraPosition(target, savedInstanceState.getFloat(KEY_ZOOM)));
        }
    }

    /**
     * This and the next three lifecycle calls do nothing here, whereas the Google Play services
     * MapView needs each of them forwarded from its host to run the map.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = mMap.getCameraPosition();
        outState.putDouble(KEY_LATITUDE, camera.target.latitude);
        outState.putDouble(KEY_LONGITUDE, camera.target.longitude);
        outState.putFloat(KEY_ZOOM, camera.zoom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mMap.setViewSize(w, h);
        // The visible region changed; listeners hear of it after the layout pass.
        post(new Runnable() {
            @Override
            public void run() {
                mMap.dispatchCameraChange();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Projection projection = mMap.getProjection();
        Marker shown = null;

        for (GroundOverlay overlay : mMap.getGroundOverlayList()) {
            Point sw = projection.toScreenLocation(overlay.getBounds().southwest);
            Point ne = projection.toScreenLocation(overlay.getBounds().northeast);
            canvas.drawBitmap(overlay.getImage().getBitmap(), null, new Rect(sw.x, ne.y, ne.x, sw.y), null);
        }

        mPaint.setColor(Color.rgb(0xD0, 0x30, 0x30));
        for (Marker marker : mMap.getMarkerList()) {
            Point p = projection.toScreenLocation(marker.getPosition());
            canvas.drawCircle(p.x, p.y, MARKER_RADIUS * mDensity, mPaint);
            if (marker.isInfoWindowShown()) {
                shown = marker;
            }
        }

        if (shown != null) {
            RectF rect = getInfoWindowRect(shown, projection);
            mPaint.setColor(Color.WHITE);
            canvas.drawRect(rect, mPaint);
            mPaint.setColor(Color.BLACK);
            canvas.drawText(getInfoWindowText(shown), rect.left + PADDING * mDensity,
                    rect.bottom - PADDING * mDensity - mPaint.descent(), mPaint);
        }
    }

    private static String getInfoWindowText(Marker marker) {
        return (marker.getTitle() != null) ? marker.getTitle() : "";
    }

    /**
     * The box of a marker's info window: its title, just above the marker's dot.
     */
    private RectF getInfoWindowRect(Marker marker, Projection projection) {
        Point p = projection.toScreenLocation(marker.getPosition());
        float pad = PADDING * mDensity;
        float width = mPaint.measureText(getInfoWindowText(marker)) + 2 * pad;
        float height = mPaint.getTextSize() + 2 * pad;
        float bottom = p.y - (MARKER_RADIUS + 4) * mDensity;
        return new RectF(p.x - width / 2, bottom - height, p.x + width / 2, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only taps are handled: a drag or pinch does not pan or zoom the camera here, unlike the
        // Google Play services map, whose gestures move it.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - mDownX) <= mTouchSlop
                        && Math.abs(event.getY() - mDownY) <= mTouchSlop) {
                    onTap(event.getX(), event.getY());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void onTap(float x, float y) {
        Projection projection = mMap.getProjection();
        List<Marker> markers = new ArrayList<Marker>(mMap.getMarkerList());

        for (Marker marker : markers) {
            if (marker.isInfoWindowShown() && getInfoWindowRect(marker, projection).contains(x, y)) {
                mMap.dispatchInfoWindowClick(marker);
                return;
            }
        }

        // The nearest marker within reach of the tap shows its info window; a tap elsewhere hides
        // the shown one.
        float reach = 24 * mDensity;
        Marker nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (Marker marker : markers) {
            Point p = projection.toScreenLocation(marker.getPosition());
            double distance = Math.hypot(p.x - x, p.y - y);
            if (distance <= reach && distance < nearestDistance) {
                nearest = marker;
                nearestDistance = distance;
            }
        }

        if (nearest != null) {
            // Unlike Google Maps, where by default a marker tap also moves the camera to centre
            // the marker, this only shows the info window and leaves the camera where it is.
            nearest.showInfoWindow();
        } else {
            for (Marker marker : markers) {
                if (marker.isInfoWindowShown()) {
                    marker.hideInfoWindow();
                }
            }
        }
    }
}
