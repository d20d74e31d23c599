// Stand-in for Google Play services Maps (com.google.android.gms.maps.GoogleMap); not the real library.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map behind a {@link MapView}: a camera, the view size, and the markers and overlays added to
 * it. No tiles are drawn. The camera and the view size make the {@link Projection}.
 */
public class GoogleMap {

    /**
     * Called after the camera moved: by animateCamera and whenever the view's size changes (its
     * first layout included).
     */
    public interface OnCameraChangeListener {
        public void onCameraChange(CameraPosition position);
    }

    /**
     * Called when a marker's shown info window is tapped.
     */
    public interface OnInfoWindowClickListener {
        public void onInfoWindowClick(Marker marker);
    }

    private final MapView mMapView;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final List<GroundOverlay> mGroundOverlays = new ArrayList<GroundOverlay>();

    private CameraPosition mCamera;
    private int mWidth;
    private int mHeight;
    private boolean mMyLocationEnabled;

    private OnCameraChangeListener mOnCameraChangeListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;

    GoogleMap(MapView mapView, CameraPosition camera) {
        mMapView = mapView;
        mCamera = camera;
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    /**
     * Moves the camera at once (there is no animation) and calls the camera change listener.
     */
    public void animateCamera(CameraUpdate update) {
        mCamera = update.apply(mCamera);
        mMapView.invalidate();
        dispatchCameraChange();
    }

    /**
     * A snapshot of the current camera and view size.
     */
    public Projection getProjection() {
        return new Projection(mCamera, mWidth, mHeight);
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options, mMarkers, mMapView);
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = new GroundOverlay(options, mGroundOverlays, mMapView);
        mMapView.invalidate();
        return overlay;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only kept: no location dot or button is drawn, unlike the real map.
        mMyLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    void setCamera(CameraPosition camera) {
        mCamera = camera;
    }

    void setViewSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * The live list of markers on this map, for the view to draw and hit-test.
     */
    List<Marker> getMarkerList() {
        return mMarkers;
    }

    /**
     * The live list of ground overlays on this map, for the view to draw.
     */
    List<GroundOverlay> getGroundOverlayList() {
        return mGroundOverlays;
    }

    void dispatchCameraChange() {
        if (mOnCameraChangeListener != null) {
            mOnCameraChangeListener.onCameraChange(mCamera);
        }
    }

    void dispatchInfoWindowClick(Marker marker) {
        if (mOnInfoWindowClickListener != null) {
            mOnInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }
}
