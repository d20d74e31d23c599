/*
 * Robolectric tests for MapSearchActivity against StubServer. They cover settings failures,
 * offline start, search, the result list, drawn areas, geocoded location changes, the navigation
 * spinner, back handling and stored notifications. openMap() models a new app run: it starts the
 * server, fixes the location, clears Session's settings through newRun(), then waits for the TOWN
 * markers and the notification alert. Map state is read from the fragment at R.id.content through
 * getResult() and compared as sorted title lists. After menu() and press() act, they idle the main
 * looper so that posted work runs. The GeocoderService shadow replaces Geocoder lookups, driven by
 * its static sAddresses field.
 */
package com.garbetra.apps.edirectory.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.garbetra.apps.edirectory.Session;
import com.garbetra.apps.edirectory.StubServer;
import com.garbetra.apps.edirectory.arcaKit.model.AKObject;
import com.garbetra.apps.edirectory.provider.EdirectoryContract;
import com.garbetra.apps.edirectory.ui.detail.ResultListFragment;
import com.garbetra.apps.edirectory.ui.detail.SupportMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.zaltenix.R;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The map screen: its settings load, search, list, drawn area, location change and navigation. */
@RunWith(RobolectricTestRunner.class)
public class MapSearchActivityTest {

    /** The listings in the map's first view, around the device's fix. */
    private static final String TOWN = "[Copper Kettle Cafe, Harbor Fitness Studio, Luigi's Stone Oven Pizza, "
            + "Maple Street Auto Care, Page Turner Books, Riverside Bistro, Sunrise Bakery, Threadbare Clothing Co.]";

    @Test
    public void settingsLoadFailureOffersTryAgainAndCancel() throws Exception {
        // The server runs while newRun clears Session, then stops before any screen exists, so the
        // settings request fails.
        StubServer.start();
        newRun();
        StubServer.stop();
        MapSearchActivity second;
        // The finally block restarts the server even when an assertion fails, so later steps and
        // tests can reach it.
        try {
            MapSearchActivity first = Robolectric.buildActivity(MapSearchActivity.class).setup().get();
            waitForAlert(R.string.error_loading_settings);
            // The negative button cancels and closes the screen.
            press(alert(), AlertDialog.BUTTON_NEGATIVE);
            assertTrue(first.isFinishing());

            second = Robolectric.buildActivity(MapSearchActivity.class).setup().get();
            waitForAlert(R.string.error_loading_settings);
            // Without settings, no map fragment is added to R.id.content.
            assertNull(map(second));
        } finally {
            StubServer.start();
        }
        // The neutral button tries again, now that the server is back up. This loads the settings
        // into Session and shows the markers.
        press(alert(), AlertDialog.BUTTON_NEUTRAL);
        waitForMarkers(second, TOWN);
        assertNotNull(Session.getInstace().getGeneralConf());
        assertNotNull(Session.getInstace().getModuleLevelConfMap());
    }

    /**
     * A search confirmed before the map has laid out runs once the map reports its region; the
     * screen made again in a run whose settings then fail to load lists no results.
     */
    @Test
    public void searchAndListChosenBeforeTheMapIsReady() throws Exception {
        StubServer.start();
        StubServer.fixLocation();
        StubServer.loadSettings();
        // create() alone leaves the screen unstarted, so the search is confirmed before the map
        // lays out.
        ActivityController<MapSearchActivity> screen = Robolectric.buildActivity(MapSearchActivity.class).create();
        screen.get().showSearchOptionsDialog();
        AlertDialog form = alert();
        form.findViewById(R.id.events).performClick();
        ((TextView) form.findViewById(R.id.keyword)).setText("jazz");
        press(form, AlertDialog.BUTTON_POSITIVE);
        // The rest of the lifecycle, with no saved state passed to postCreate.
        screen.start().postCreate(null).resume().visible();
        waitForMarkers(screen.get(), "[Jazz at the Library]");

        // Clears the settings and stops the server, so the recreated screen's settings load fails.
        newRun();
        StubServer.stop();
        try {
            screen.recreate();
            waitForAlert(R.string.error_loading_settings);
            // Clears earlier toasts so that only the list request's toast can match.
            ShadowToast.reset();
            menu(screen.get(), R.id.menu_view_as_list);
            assertEquals(screen.get().getString(R.string.no_results_found), ShadowToast.getTextOfLatestToast());
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void offlineStartShowsNoConnectionAndClosing() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a disconnected Wi-Fi network as the active one, which the screen treats as
        // offline.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        MapSearchActivity a = Robolectric.buildActivity(MapSearchActivity.class).setup().get();
        waitForAlert(R.string.no_connection);
        assertNull(map(a));
        // The positive button on the no-connection alert closes the screen.
        press(alert(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void searchesTheVisibleRegionListsAndOpensDetails() throws Exception {
        MapSearchActivity a = openMap();
        tapInfoWindow(a, "Luigi's Stone Oven Pizza");
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(ListingDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the listing under the "listing" extra.
        assertEquals("Luigi's Stone Oven Pizza", ((AKObject) detail.getSerializableExtra("listing")).getTitle());

        AlertDialog form = searchForm(a, R.id.events, "jazz");
        press(form, AlertDialog.BUTTON_POSITIVE);
        waitForMarkers(a, "[Jazz at the Library]");

        menu(a, R.id.menu_view_as_list);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ResultListFragment);
        assertEquals("[Jazz at the Library]", rows((ListView) a.findViewById(android.R.id.list)));
    }

    @Test
    public void emptySearchHasNoListAndResetKeepsTheModule() throws Exception {
        MapSearchActivity a = openMap();
        press(searchForm(a, R.id.classifieds, "zzz"), AlertDialog.BUTTON_POSITIVE);
        final String none = a.getString(R.string.no_results_found);
        // Waits for the toast, because the empty search finishes after the button press returns.
        StubServer.waitFor(() -> none.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[]", titles(map(a).getResult()));
        assertEquals("[]", markerTitles(a));

        ShadowToast.reset();
        menu(a, R.id.menu_view_as_list);
        assertEquals(none, ShadowToast.getTextOfLatestToast());
        // With no results, the list request only toasts, and the map fragment stays in place.
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SupportMapFragment);

        menu(a, R.id.menu_search);
        AlertDialog form = alert();
        // The form keeps the last keyword. The negative button clears it and searches again with
        // the classifieds module still chosen, which is why classified titles come back.
        assertEquals("zzz", ((TextView) form.findViewById(R.id.keyword)).getText().toString());
        press(form, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("", ((TextView) form.findViewById(R.id.keyword)).getText().toString());
        waitForMarkers(a, "[Barista wanted, part time, Road bike, 56 cm frame, Studio apartment for rent]");
    }

    @Test
    public void drawnAreaLimitsTheMarkers() throws Exception {
        MapSearchActivity a = openMap();
        menu(a, R.id.menu_draw_polygon);
        View pad = a.getSupportFragmentManager().findFragmentByTag("draw").getView();
        // All stroke events share this down time. Event times step by 1 ms.
        long t = SystemClock.uptimeMillis();
        // Down at (10,10), moves to (300,10) and (10,300), and up at (10,12) close to the start,
        // tracing a closed triangle.
        int[][] stroke = {{10, 10}, {300, 10}, {10, 300}, {10, 12}};
        for (int i = 0; i < stroke.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == stroke.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, stroke[i][0], stroke[i][1], 0));
        }
        // Page Turner Books lies in the triangle's bounds but outside the triangle
        waitForMarkers(a, "[Copper Kettle Cafe, Luigi's Stone Oven Pizza, Riverside Bistro, Sunrise Bakery, "
                + "Threadbare Clothing Co.]");
        // Ending the stroke removes the drawing pad fragment.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("draw"));

        // A second press of the draw item clears the area, and the full TOWN set returns.
        menu(a, R.id.menu_draw_polygon);
        waitForMarkers(a, TOWN);
    }

    @Test
    @Config(shadows = GeocoderService.class)
    public void changingLocationMovesTheMap() throws Exception {
        MapSearchActivity a = openMap();
        Address address = new Address(Locale.US);
        address.setLatitude(39.9985);
        address.setLongitude(-75.0188);
        // The shadow returns this list for any place name.
        GeocoderService.sAddresses = Collections.singletonList(address);
        changeLocation(a, "Green Leaf Grocers");
        StubServer.waitFor(() -> titles(map(a).getResult()).contains("Green Leaf Grocers"));
        // The camera centres on the geocoded point itself.
        assertEquals(new LatLng(39.9985, -75.0188), mapView(a).getMap().getCameraPosition().target);
    }

    @Test
    @Config(shadows = GeocoderService.class)
    public void unknownPlaceAndMissingGeocoderLeaveTheMap() throws Exception {
        MapSearchActivity a = openMap();
        LatLng start = mapView(a).getMap().getCameraPosition().target;
        // An empty answer means an unknown place, which leads to location_not_found.
        GeocoderService.sAddresses = new ArrayList<Address>();
        changeLocation(a, "Atlantis");
        waitForAlert(R.string.location_not_found);
        // A null list makes the shadow throw IOException, which the screen reports as
        // geocoder_service_not_available.
        GeocoderService.sAddresses = null;
        changeLocation(a, "Green Leaf Grocers");
        waitForAlert(R.string.geocoder_service_not_available);
        // Neither failure moves the camera.
        assertEquals(start, mapView(a).getMap().getCameraPosition().target);
    }

    @Test
    public void navigationSpinnerOpensTheChosenScreen() throws Exception {
        MapSearchActivity a = openMap();
        Spinner spinner = find(a.getWindow().getDecorView(), Spinner.class);
        assertEquals(6, spinner.getCount());
        spinner.setSelection(2);
        // Waits because the spinner reports the selection after setSelection returns.
        StubServer.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP must be set on the events intent.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void backLeavesTheListThenAsksBeforeLeavingTheApp() throws Exception {
        MapSearchActivity a = openMap();
        menu(a, R.id.menu_view_as_list);
        AlertDialog notification = alert();
        a.onBackPressed();
        StubServer.waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SupportMapFragment);
        // Back from the list only restores the map fragment. The latest alert is still the
        // notification, so no leave prompt appeared.
        assertEquals(notification, alert());

        a.onBackPressed();
        // On the map, back asks before leaving. Negative keeps the screen; positive finishes it.
        assertEquals(a.getString(R.string.confirm_leave_app), shadowOf(alert()).getMessage());
        press(alert(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        a.onBackPressed();
        press(alert(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void notificationsAreStoredAndTheLastOneShownOnceARun() throws Exception {
        MapSearchActivity a = openMap();
        AlertDialog shown = alert();
        assertEquals("New deals", shadowOf(shown).getTitle());
        assertEquals("Four local deals are on now. See the Deals section.", shadowOf(shown).getMessage());
        // Two notifications are stored, ordered by notification_id.
        assertEquals("[Winter Lights Festival, New deals]", notifications(a));
        // the screen made again in the same run shows no alert
        waitForMarkers(Robolectric.buildActivity(MapSearchActivity.class).setup().get(), TOWN);
        // A screen built again in the same run must not show a new alert.
        assertSame(shown, alert());
        // a later run shows it again, and keeps each notification once
        openMap();
        assertNotSame(shown, alert());
        assertEquals("[Winter Lights Festival, New deals]", notifications(a));
    }

    /** The titles of the notifications stored. */
    private static String notifications(Context context) {
        // Ordering by notification_id keeps the string stable across runs.
        Cursor c = context.getContentResolver().query(EdirectoryContract.Notifications.CONTENT_URI,
                new String[] {"notification_title"}, null, null, "notification_id");
        List<String> stored = new ArrayList<String>();
        while (c.moveToNext()) {
            stored.add(c.getString(0));
        }
        c.close();
        return stored.toString();
    }

    /** The device's geocoder service: answers with sAddresses, or fails when it is null. */
    @Implements(Geocoder.class)
    public static class GeocoderService {
        /**
         * Static, so its value carries over between tests; each test using this shadow sets it
         * before searching.
         */
        static List<Address> sAddresses;

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) throws IOException {
            if (sAddresses == null) {
                throw new IOException("no geocoder service");
            }
            return sAddresses;
        }
    }

    @Test
    public void aRecreatedScreenKeepsItsMapWhereItWas() throws Exception {
        StubServer.start();
        StubServer.fixLocation();
        // Unlike openMap(), this setup does not clear Session's settings first.
        ActivityController<MapSearchActivity> screen = Robolectric.buildActivity(MapSearchActivity.class).setup();
        waitForMarkers(screen.get(), TOWN);
        LatLng north = new LatLng(40.0071, -74.9962);
        // Moves the camera north of the first view before recreating.
        mapView(screen.get()).getMap().animateCamera(CameraUpdateFactory.newLatLng(north));
        screen.recreate();
        final MapSearchActivity again = screen.get();
        // Brookhaven Family Clinic is not in TOWN, so its marker shows the recreated screen
        // searched the moved view.
        StubServer.waitFor(() -> map(again) != null && markerTitles(again).contains("Brookhaven Family Clinic"));
        assertEquals(north, mapView(again).getMap().getCameraPosition().target);
    }

    /** Opens the map as a new run of the app does, with a fix in the town; waits for its markers and notification alert. */
    private static MapSearchActivity openMap() throws Exception {
        StubServer.start();
        StubServer.fixLocation();
        newRun();
        // Runs pending main-thread work so that any earlier alert is already shown before the
        // snapshot below is taken.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final AlertDialog before = alert();
        MapSearchActivity a = Robolectric.buildActivity(MapSearchActivity.class).setup().get();
        waitForMarkers(a, TOWN);
        // Waits for a newer alert that is not a progress dialog, i.e. the run's notification.
        StubServer.waitFor(() -> alert() != before && !(alert() instanceof ProgressDialog));
        return a;
    }

    /** Clears the settings Session holds, as a new run of the app starts with none. */
    private static void newRun() throws Exception {
        // Sets both static fields to null through reflection; the null target works because the
        // fields are static.
        for (String name : new String[] {"mGeneralConf", "mModuleConf"}) {
            Field f = Session.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    private static void waitForMarkers(final MapSearchActivity a, final String titles) throws Exception {
        try {
            // Needs the map fragment to exist and the sorted titles to match exactly.
            StubServer.waitFor(() -> map(a) != null && titles.equals(markerTitles(a)));
        } catch (AssertionError e) {
            // Rethrows with the titles actually seen (null when there is no map), so a failure
            // shows what was on the map.
            throw new AssertionError("markers " + (map(a) == null ? null : markerTitles(a)), e);
        }
    }

    private static void waitForAlert(int message) throws Exception {
        // Compares the alert by the resolved message text, not by resource id.
        StubServer.waitForAlert(RuntimeEnvironment.getApplication().getString(message));
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs work the click posted, such as a dismissal or a new search, before returning.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static AlertDialog alert() {
        // The latest dialog of the whole test, even if already dismissed; tests compare it by
        // identity to spot new alerts.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static SupportMapFragment map(MapSearchActivity a) {
        // R.id.content holds either the map or the list fragment. With the list shown, this cast
        // throws ClassCastException.
        return (SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private static MapView mapView(MapSearchActivity a) {
        return find(a.findViewById(R.id.content), MapView.class);
    }

    /** The titles of the markers the map shows, sorted. */
    private static String markerTitles(MapSearchActivity a) {
        return titles(map(a).getResult());
    }

    private static String titles(List<AKObject> objects) {
        List<String> titles = new ArrayList<String>();
        for (AKObject o : objects) {
            titles.add(o.getTitle());
        }
        // Sorting makes comparisons independent of result order.
        Collections.sort(titles);
        return titles.toString();
    }

    private static String rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every row must contain a text1 view.
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.text1)).getText().toString());
        }
        return rows.toString();
    }

    /** Taps the listing's marker, then the info window it opens. */
    private static void tapInfoWindow(MapSearchActivity a, String title) throws Exception {
        MapView view = mapView(a);
        for (AKObject o : map(a).getResult()) {
            if (o.getTitle().equals(title)) {
                // Projects the object's LatLng to screen pixels in the map view.
                android.graphics.Point p = view.getMap().getProjection().toScreenLocation(o.getPoint());
                tap(view, p.x, p.y);
                // Taps 25 dp above the marker point, where its info window opens. At density 2,
                // that is 50 px higher.
                tap(view, p.x, p.y - 25 * view.getResources().getDisplayMetrics().density);
            }
        }
    }

    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // The up event comes 50 ms after the down, at the same spot.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Opens the search options and fills them in. */
    private static AlertDialog searchForm(MapSearchActivity a, int module, String keyword) {
        menu(a, R.id.menu_search);
        AlertDialog form = alert();
        // Clicks the module's control by its id, then types the keyword.
        form.findViewById(module).performClick();
        ((TextView) form.findViewById(R.id.keyword)).setText(keyword);
        return form;
    }

    private static void changeLocation(MapSearchActivity a, String place) {
        SearchView search = find(actionMenu(a).findItem(R.id.menu_change_location).getActionView(), SearchView.class);
        // Passing true submits the query, as pressing search on the keyboard does.
        search.setQuery(place, true);
    }

    private static android.view.Menu actionMenu(MapSearchActivity a) {
        // Uses the first ActionMenuView found in the window's views.
        return find(a.getWindow().getDecorView(), ActionMenuView.class).getMenu();
    }

    /** Chooses the action bar item as a tap on it does. */
    private static void menu(MapSearchActivity a, int id) {
        // Flag 0 performs the item's action as a tap would; the looper idle then runs what it
        // posted.
        actionMenu(a).performIdentifierAction(id, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static <T> T find(View v, Class<T> cls) {
        // Depth-first and in view order, checking the root first. Returns the first match, or null
        // when none is found.
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
