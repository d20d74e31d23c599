/*
 * Keeps a process-wide last known device location and measures distances against it.
 * startLocationMonitor builds a high-accuracy request and connects a Play services location
 * client. When the connection callback fires, updates are requested, and each fix the listener
 * receives replaces the static lastLocation, which distanceFromMe and getCurrentBestLocation read.
 * All state is static, so one monitor serves the whole app, and stopLocationMonitor must come
 * after startLocationMonitor because it uses the client that start creates.
 */
package com.garbetra.apps.edirectory.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.model.LatLng;

public class LocationUtil {

    /**
     * Created only by startLocationMonitor and null before that, so calling stopLocationMonitor
     * first throws a NullPointerException.
     */
    private static LocationClient mLocationClient;

    /**
     * A single instance serves as both the connection callback and the failure listener given to
     * the client.
     */
    static GooglePlayServiceClientImpl googlePlayServiceClientImpl = new GooglePlayServiceClientImpl();
    static LocationListenerImpl locationListenerImpl = new LocationListenerImpl();
    static LocationRequest mLocationRequest;

    private static final int MILLISECONDS_PER_SECOND = 1000;

    public static final int UPDATE_INTERVAL_IN_SECONDS= 5;
    /**
     * 1000 * 5 = 5000 ms between requested updates.
     */
    private static final long UPDATE_INTERVAL = MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;

    private static final int FASTEST_INTERVAL_IN_SECONDS = 1;
    /**
     * 1000 ms floor; fixes from other requesters may be delivered this often.
     */
    private static final long FASTEST_INTERVAL = MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;

    /**
     * Null until the first fix arrives; only updateLocation writes it.
     */
    private static Location lastLocation;

    public static LatLng buildLatLng(double lat, double lng) {
        return new LatLng(lat, lng);
    }

    /**
     * Result is in meters, from Location.distanceTo on two temporary Location objects; the
     * provider name only labels them.
     */
    public static float distance(double lat1, double lng1, double lat2, double lng2) {
        Location orig = new Location(LocationManager.PASSIVE_PROVIDER);
        orig.setLatitude(lat1);
        orig.setLongitude(lng1);

        Location dest = new Location(LocationManager.PASSIVE_PROVIDER);
        dest.setLatitude(lat2);
        dest.setLongitude(lng2);

        float distance = orig.distanceTo(dest);
        return distance;
    }

    public static float distanceFromMe(double lat, double lng) {
        // (0,0) counts as "no coordinates", so an entry at 0,0 returns -1, the same as before any
        // fix has arrived; callers must test for -1 before showing a distance.
        if(lastLocation != null
                && (lat != 0 || lng != 0)) {
            return distance(lat, lng, lastLocation.getLatitude(), lastLocation.getLongitude());
        } else {
            return -1;
        }
    }

    public static Location getCurrentBestLocation() {
        return lastLocation;
    }

    public static void startLocationMonitor(Context context) {

        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationClient = new LocationClient(context, googlePlayServiceClientImpl, googlePlayServiceClientImpl);
        mLocationClient.connect();
    }

    public static void stopLocationMonitor() {
        mLocationClient.disconnect();
    }

    private static void updateLocation(Location location) {
        lastLocation = location;
    }

    private static class LocationListenerImpl implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            updateLocation(location);
        }
    }

    private static class GooglePlayServiceClientImpl implements GooglePlayServicesClient.ConnectionCallbacks,
            GooglePlayServicesClient.OnConnectionFailedListener {

        @Override
        public void onConnectionFailed(ConnectionResult result) {

        }

        @Override
        public void onConnected(Bundle connectionHint) {
            // Runs once connect() succeeds and uses the mLocationRequest that startLocationMonitor
            // set just before connecting.
            mLocationClient.requestLocationUpdates(mLocationRequest, locationListenerImpl);
        }

        @Override
        public void onDisconnected() {
            mLocationClient.unregisterConnectionCallbacks(googlePlayServiceClientImpl);
        }
    }

}
