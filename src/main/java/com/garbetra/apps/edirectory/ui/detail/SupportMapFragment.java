/*
 * Shows a Google map inside a fragment and keeps one marker for each AKObject in a list the host
 * supplies, adding and removing markers so they match that list and, when set, a shape the user
 * drew on screen. mItemMap is the shared state: notifyDataChanged rewrites it, the info-window
 * listener reads it to find the tapped item, and getResult sorts its keys. Camera moves report the
 * visible region's corners to the hosting activity. The draw menu item adds a DrawFragment, and
 * when it reports points and a bitmap, drawBitmap builds the polygon, lays the bitmap over the map
 * and reports the polygon's bounding box instead. Callers set data with setData and then call
 * notifyDataChanged.
 */
package com.garbetra.apps.edirectory.ui.detail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.garbetra.apps.edirectory.arcaKit.model.AKObject;
import com.garbetra.apps.edirectory.graphics.Polygon;
import com.garbetra.apps.edirectory.util.GeocoderTask;
import com.garbetra.apps.edirectory.util.LocationUtil;
import com.zaltenix.R;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 *
 * Class to show a googlemap and map search results based on its visible region with an info window to show some details
 *
 * The hosting activity must implement {@link SupportMapFragment.OnVisibleRegionListener} and
 * {@link OnAKObjectListener}.
 */
public class SupportMapFragment extends SherlockFragment {

    /**
     * Built once in onCreate and returned by onCreateView; each lifecycle callback below is
     * forwarded to it.
     */
    private MapView mMapView;
    /**
     * Fetched lazily in setUpIfNeed and may stay null; while it is null, notifyDataChanged does
     * nothing.
     */
    private GoogleMap mMap;
    /**
     * Non-null while a drawn shape is applied; it silences camera-change reporting and makes
     * isDrawingMode true.
     */
    private GroundOverlay mGroundOverlay;
    /**
     * Drawn shape in screen pixels; null means markers are not filtered by shape.
     */
    private Polygon mPolygon;

    /**
     * Set in onPrepareOptionsMenu; startDraw and stopDraw change its icon, so they need the menu
     * to have been prepared.
     */
    private MenuItem mDrawMenu;

    private DrawFragment mDrawFragment;

    /**
     * Maps each shown item to its marker in insertion order; lookups depend on AKObject's equals
     * and hashCode.
     */
    private final LinkedHashMap<AKObject, Marker> mItemMap = new LinkedHashMap<AKObject, Marker>();
    /**
     * One listener instance is handed to every DrawFragment and keeps the most recently drawn
     * points.
     */
    private final OnDrawImpl mOnDrawImpl = new OnDrawImpl();

    private OnVisibleRegionListener mVisibleRegionListener;
    private OnAKObjectListener mAKObjectListener;

    /**
     * Interface definition for a callbacks to be invoked when the visible region changed
     */
    public interface OnVisibleRegionListener {
        /**
         * Invoked by this fragment immediately after the visible region changed
         *
         * @param nearLeft The nearLeft corner of the new visible region
         * @param farRight The farRight corner of the new visible region
         */
        public void onVisibleRegionChanged(LatLng nearLeft, LatLng farRight);
    }

    /**
     * Create a instance of SupportMapFragment with default value
     *
     * @return SupportMapFragment
     */
    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    /**
     * Create a instance of SupportMapFragment with {@link com.google.android.gms.maps.GoogleMapOptions}
     *
     * @param options
     * @return SupportMapFragment
     */
    public static SupportMapFragment newInstance(GoogleMapOptions options) {
        // The options are stored under the "MapOptions" key that getMapOptions reads back.
        SupportMapFragment f = new SupportMapFragment();
        Bundle args = new Bundle();
        args.putParcelable("MapOptions", options);
        f.setArguments(args);
        return f;
    }

    /**
     * Notifies the SupportMapFragment that the data set has changed
     *
     */
    public void notifyDataChanged() {
        // If no data was set or the map is not ready, the call returns and leaves the markers as
        // they are.
        if (mData != null && mMap != null) {
            // An empty list removes every marker, whatever shape is drawn.
            if (mData.isEmpty()) {
                for (Marker m : mItemMap.values()) {
                    m.remove();
                }
                mItemMap.clear();
            } else {
                final Projection projection = mMap.getProjection();

                final List<AKObject> existingItems = Lists.newArrayList();
                // The keys are copied because the filtered views below are lazy; filtering a live
                // keySet and then removing from mItemMap in the first loop below would throw
                // ConcurrentModificationException.
                existingItems.addAll(mItemMap.keySet());

                // An item already shown loses its marker if it left mData or, with a shape drawn,
                // its screen point falls outside that shape.
                Iterable<AKObject> unneededItems = Collections2.filter(existingItems, new Predicate<AKObject>() {
                    Point p = null;

                    @Override
                    public boolean apply(AKObject o) {
                        // The polygon holds screen pixels, so each point is projected with the
                        // projection taken above; an item outside the drawn shape loses its
                        // marker even if it is still in mData.
                        p = projection.toScreenLocation(o.getPoint());
                        // mData is a LinkedList, so each contains call scans the list.
                        return (!mData.contains(o)) ||
                                ((mPolygon != null) && !mPolygon.inside(p));
                    }
                });

                // This view is evaluated lazily in the last loop below, against the snapshot, so
                // markers added to mItemMap during that loop do not change which items count as new.
                Iterable<AKObject> additionalItems = Collections2.filter(mData, new Predicate<AKObject>() {
                    Point p = null;

                    @Override
                    public boolean apply(AKObject o) {
                        p = projection.toScreenLocation(o.getPoint());
                        // Items count as new when they have no marker yet and lie inside the
                        // shape, or anywhere if no shape is drawn; for example markers {A, B},
                        // data {B, C} and no shape remove A, add C and keep B.
                        return (!existingItems.contains(o)) &&
                                ((mPolygon == null) || mPolygon.inside(p));
                    }
                });

                // Removals run before additions; both work from the snapshot, so the order does
                // not change which items qualify.
                for (AKObject o : unneededItems) {
                    if (mItemMap.containsKey(o)) {
                        Marker m = mItemMap.remove(o);
                        m.remove();
                    }
                }

                for (AKObject o : additionalItems) {
                    // Each marker is placed at the item's point and titled with its title.
                    Marker m = mMap.addMarker(new MarkerOptions().
                            position(o.getPoint()).
                            title(o.getTitle()));
                    mItemMap.put(o, m);
                }
            }
        }
    }

    /**
     * Holds the list passed to setData, so later edits to that list are picked up at the next
     * notifyDataChanged.
     */
    private LinkedList<AKObject> mData;

    /**
     * This function is used to attach all data to be displayed in the map
     *
     * @param data
     */
    public void setData(LinkedList<AKObject> data) {
        // Markers are not refreshed here; notifyDataChanged must follow.
        mData = data;
    }

    private GoogleMapOptions getMapOptions() {
        // Uses the options stored by newInstance if present, else defaults; either way rotation,
        // compass and tilt are turned off.
        Bundle args = getArguments();
        GoogleMapOptions options = new GoogleMapOptions();

        if ((args != null) && args.containsKey("MapOptions")) {
            options = (GoogleMapOptions) args.getParcelable("MapOptions");
        }

        // disable some fancy google maps option
        options.rotateGesturesEnabled(false);
        options.compassEnabled(false);
        options.tiltGesturesEnabled(false);
        return options;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The activity must implement both listener interfaces; otherwise attaching throws
        // ClassCastException naming the missing one.
        if (activity instanceof OnVisibleRegionListener) {
            mVisibleRegionListener = (OnVisibleRegionListener) activity;
        } else {
            throw new ClassCastException(activity.getClass().getCanonicalName() +
                    " must implements " + OnVisibleRegionListener.class.getCanonicalName());
        }

        if (activity instanceof OnAKObjectListener) {
            mAKObjectListener = (OnAKObjectListener) activity;
        } else {
            throw new ClassCastException(activity.getClass().getCanonicalName() +
                    " must implements " + OnAKObjectListener.class.getCanonicalName());
        }

        // onAttach runs before onCreate, so the maps library is initialized before the MapView is
        // built.
        init();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The view is made here, not in onCreateView, so one MapView outlives view recreation;
        // onDestroyView detaches it so it can be added again.
        mMapView = new MapView(getActivity(), getMapOptions());
        mMapView.onCreate(savedInstanceState);
        // The map may still be null here; onResume tries again.
        setUpIfNeed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turns off the action bar's up arrow on every resume.
        getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        mMapView.onResume();
        setUpIfNeed();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // remove mMapView from parent view on screen rotating
        ViewGroup parentViewGroup = (ViewGroup) mMapView.getParent();
        // The parent is null if the view was never attached or is already detached.
        if (parentViewGroup != null) {
            parentViewGroup.removeView(mMapView);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mMapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        mMapView.onLowMemory();
        super.onLowMemory();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mMapView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_map, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // With a shape applied the draw item shows the discard icon, so tapping it reads as undo.
        mDrawMenu = menu.findItem(R.id.menu_draw_polygon);

        if (mPolygon != null) {
            mDrawMenu.setIcon(R.drawable.ic_menu_discard);
        }

        MenuItem changeLocationItem = menu.findItem(R.id.menu_change_location);
        SearchView searchView = (SearchView) changeLocationItem.getActionView();

        searchView.setQueryHint(getString(R.string.change_current_location));
        searchView.setIconified(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submitted query goes to GeocoderTask with the map; returning true stops the
                // search intent.
                GeocoderTask gcTask = new GeocoderTask(SupportMapFragment.this.getActivity(), mMap);
                gcTask.execute(query);
                return true; // dont forward intent
            }

            @Override
            public boolean onQueryTextChange(String query) {
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean consumed = true;
        int itemId = item.getItemId();

        if (itemId == R.id.menu_draw_polygon) {
            // Drawing mode covers both an open DrawFragment and an applied overlay, so the same
            // item cancels either.
            if (isDrawingMode()) {
                stopDraw();
            } else {
                startDraw();
            }
        } else {
            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    /**
     * Return a list of results. This list is sorted by distance from the farthest to the nearest,
     * which means that the first object on the list is the farthest.
     *
     * @return List of AKObject
     */
    public List<AKObject> getResult() {
        // Sorts a copy of the shown items by distance from the device, farthest first: distances
        // 5, 2 and 9 come back as 9, 5, 2.
        List<AKObject> list = Lists.newArrayList(mItemMap.keySet());
        Collections.sort(list, new Comparator<AKObject>() {
            @Override
            public int compare(AKObject lhs, AKObject rhs) {
                LatLng latLngLhs = lhs.getPoint();
                LatLng latLngRhs = rhs.getPoint();

                double distanceLhs = LocationUtil.distanceFromMe(latLngLhs.latitude, latLngLhs.longitude);
                double distanceRhs = LocationUtil.distanceFromMe(latLngRhs.latitude, latLngRhs.longitude);

                return (distanceLhs > distanceRhs) ? -1 : ((distanceLhs < distanceRhs) ? 1 : 0);
            }
        });
        return list;
    }

    private void init() {
        // Runs only while attached; if Play services are missing the error is printed and ignored.
        if ((getActivity() != null)) {
            try {
                MapsInitializer.initialize(getActivity());
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            }
        }
    }

    private void setUpIfNeed() {
        // getMap can return null until the map is ready, so each call retries until it succeeds.
        if (mMap == null) {
            mMap = mMapView.getMap();
        }

        if (mMap != null) {
            // Called from onCreate and every onResume, so these settings and listeners are set
            // again each time.
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);

            mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition position) {
                    // While a drawn shape is applied, camera moves are not reported, so the search
                    // stays tied to the shape.
                    if (mGroundOverlay == null) {
                        notifySearchAreaChanged();
                    }
                }
            });

            mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // Finds the item by scanning markers and reports the first match.
                    for (Map.Entry<AKObject, Marker> item : mItemMap.entrySet()) {
                        if (marker.equals(item.getValue())) {
                            mAKObjectListener.onAKObjectSelected(item.getKey());
                            break;
                        }
                    }
                }
            });
        }
    }

    private void notifySearchAreaChanged() {
        // Reports the near-left and far-right corners of what the map shows now.
        final Projection projection = mMap.getProjection();
        VisibleRegion visibleRegion = projection.getVisibleRegion();
        LatLng nearLeft = visibleRegion.nearLeft;
        LatLng farRight = visibleRegion.farRight;
        mVisibleRegionListener.onVisibleRegionChanged(nearLeft, farRight);
    }

    private void startDraw() {
        if (!isDrawingMode()) {
            mDrawFragment = DrawFragment.newInstance(mOnDrawImpl);
            // The tag "draw" is what isDrawingMode and stopDraw look up; the fragment goes into
            // the activity's R.id.content container.
            getFragmentManager().beginTransaction().add(R.id.content, mDrawFragment, "draw").commit();
            mDrawMenu.setIcon(R.drawable.ic_menu_discard);
        }
    }

    private void stopDraw() {

        // Undoes any drawing step: closes an open DrawFragment, clears stored points and drops the
        // overlay.
        Fragment f = getFragmentManager().findFragmentByTag("draw");

        if (f != null) {
            getFragmentManager().beginTransaction().remove(f).commit();
        }

        mOnDrawImpl.reset();

        if (mGroundOverlay != null) {
            mGroundOverlay.remove();
            mGroundOverlay = null;
            // After the overlay goes, the full visible region is reported again so the listener
            // leaves the shape's area.
            notifySearchAreaChanged();
        }

        // Marker filtering by shape ends at the next notifyDataChanged, not here.
        mPolygon = null;
        mDrawFragment = null;
        mDrawMenu.setIcon(R.drawable.ic_menu_edit);
    }

    private void drawBitmap(Bitmap bitmap) {
        // Only the first drawing counts; while an overlay exists, a new bitmap is ignored.
        if (mGroundOverlay == null) {
            // After this removal, isDrawingMode stays true through the overlay, so the menu item
            // still undoes the shape.
            getFragmentManager().beginTransaction().remove(mDrawFragment).commit();

            List<Point> drawedPoints = mOnDrawImpl.getPoints();
            // The points are screen pixels from the DrawFragment; the shape is closed after all
            // are added.
            mPolygon = new Polygon(drawedPoints.size());

            for (Point p : drawedPoints) {
                mPolygon.addPoint(p.x, p.y);
            }

            mPolygon.close();

            final Projection projection = mMap.getProjection();

            LatLngBounds visibleBounds = projection.getVisibleRegion().latLngBounds;

            // The drawn bitmap is stretched over the whole visible region, so it lines up only
            // while the camera stays put; camera changes are ignored while this overlay exists
            // (see setUpIfNeed).
            mGroundOverlay = mMap.addGroundOverlay(new GroundOverlayOptions().
                    image(BitmapDescriptorFactory.fromBitmap(bitmap)).
                    anchor(0.5f, 0.5f).
                    positionFromBounds(visibleBounds));

            // Screen y grows downward, so the box's bottom gives the near edge and its top the far
            // edge: left 100, top 50, right 300, bottom 400 give nearLeft from (100, 400) and
            // farRight from (300, 50).
            RectF bounds = mPolygon.getBounds();
            LatLng nearLeft = projection.fromScreenLocation(new Point((int) bounds.left, (int) bounds.bottom));
            LatLng farRight = projection.fromScreenLocation(new Point((int) bounds.right, (int) bounds.top));

            // The listener gets only the bounding box; notifyDataChanged then trims markers to the
            // exact shape.
            mVisibleRegionListener.onVisibleRegionChanged(nearLeft, farRight);
        }
    }

    private boolean isDrawingMode() {
        Fragment f = getFragmentManager().findFragmentByTag("draw");
        // True while a DrawFragment is present or a shape is applied.
        return (f != null) || (mGroundOverlay != null);
    }

    private class OnDrawImpl implements DrawFragment.OnDrawListener {

        /**
         * The points from the last onDrawDone, in screen pixels.
         */
        private List<Point> mPoints;

        @Override
        public void onDrawDone(List<Point> points, Bitmap bitmap) {
            // Stored before drawBitmap because drawBitmap reads them through getPoints.
            mPoints = points;
            drawBitmap(bitmap);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only the points are written to the parcel.
            dest.writeList(mPoints);
        }


        /**
         * Returns an empty list rather than null when nothing was drawn.
         */
        public List<Point> getPoints() {
            if (mPoints == null) {
                mPoints = Lists.newArrayList();
            }
            return mPoints;
        }

        /**
         * Clears the list in place, so the list DrawFragment passed in is emptied too.
         */
        public void reset() {
            if (mPoints != null) {
                mPoints.clear();
            }
        }
    }
}
